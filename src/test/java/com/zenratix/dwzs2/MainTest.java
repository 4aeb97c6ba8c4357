/*
 * Exercises MainActivity's home screen: tiles that need a registered user, the token refresh and
 * version check run at start or on a connectivity broadcast, the update dialog and APK download,
 * and the my-info, about and guide screens. openMain builds a fresh MainActivity, waits until the
 * application's OAID is filled and clears launches made during setup, so click and open see only
 * the tapped view's intent. checkVersion and waitForVerTip wait on dialogs, not on fixed sleeps.
 * State carries between steps in the user preferences, in the Check preferences and in the
 * MyApplication fields OAID and tokenflag.
 */
package com.zenratix.dwzs2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.GZRZ.GZRZActivity;
import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.QD.MoreQDActivity;
import com.zenratix.dwzs2.QD.QDActivity;
import com.zenratix.dwzs2.Settings.AboutActivity;
import com.zenratix.dwzs2.Settings.SettingActivity;
import com.zenratix.dwzs2.TXL.TXLActivity;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.VerTipDialog;
import com.zenratix.dwzs2.Web.WebviewActivity;
import com.zenratix.dwzs2.ZNKQ.ZNKQActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 home screen and account refresh, J5 update, J6 my info, J7 about, J8 guide, from MainActivity. */
public class MainTest extends AppTest {
    private MainActivity main;

    /** A device has an Android ID (Robolectric gives none); the token is bound to the device. */
    private static void device(String androidId) {
        // Writing through the test content resolver makes later reads of ANDROID_ID return this
        // value.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private MainActivity openMain() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication app = (MyApplication) main.getApplication();
        // The OAID is filled asynchronously after setup; tests compare it with the stored IEMI, so
        // they must not go on while it is still empty.
        waitFor(() -> !app.OAID.isEmpty());
        // Launches made during setup are dropped, so the next getNextStartedActivity returns the
        // tapped tile's intent.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private String click(int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null when the tap started nothing, as for tiles that are refused to an unregistered
        // user.
        return next == null ? null : next.getComponent().getClassName();
    }

    private Activity open(int id) throws ClassNotFoundException {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The intent is replayed into a new activity of the class it names, so that screen gets
        // the extras MainActivity put on it.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Taps "check for update" and returns when the reply has been handled (the progress dialog is gone). */
    private void checkVersion() throws InterruptedException {
        main.findViewById(R.id.left_btn3).performClick();
        // The progress dialog is the latest dialog right after the tap; keeping a reference to it
        // means a later dialog cannot hide the wait for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private VerTipDialog waitForVerTip() throws InterruptedException {
        // Both conditions are needed, because a VerTipDialog from an earlier check can still be
        // the latest dialog after it was dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerTipDialog && ShadowDialog.getLatestDialog().isShowing());
        return (VerTipDialog) ShadowDialog.getLatestDialog();
    }

    private void netChange() {
        // MainActivity reacts to this broadcast by checking the token and the version, as the
        // tests below expect.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void tilesNeedStoredUser() throws Exception {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // tiles and screens are parallel arrays: the tile at index i opens the screen at index i.
        int[] tiles = {R.id.GZRZ_ll, R.id.TXL_ll, R.id.QD_ll, R.id.ZNKQ_ll, R.id.TZTG_ll, R.id.left_btn2, R.id.left_btn4};
        Class<?>[] screens = {GZRZActivity.class, TXLActivity.class, QDActivity.class, ZNKQActivity.class,
                WebviewActivity.class, SettingActivity.class, AboutActivity.class};
        openMain();
        for (int tile : tiles) {
            // Before registration each tile starts nothing and shows the register-first toast.
            assertNull(click(tile));
            assertEquals("请先注册", ShadowToast.getTextOfLatestToast());
        }
        register(USER);
        // A new MainActivity is built after register so that it reads the stored user when it is
        // created.
        openMain();
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(screens[i].getName(), click(tiles[i]));
        }
    }

    @Test
    public void expiredTokenRefreshesAccountThenChecksVersion() throws Exception {
        device("a1b2c3d4e5f60708");
        // The property is set only around register, so only this registration gets a one-second
        // token; clearing it in finally holds even if register throws.
        System.setProperty("backend.tokenSeconds", "1");
        try {
            register(USER);
        } finally {
            System.clearProperty("backend.tokenSeconds");
        }
        String old = userPrefs().getString("access_token", "");
        // 1.5 seconds is longer than the one-second lifetime, so the stored token has expired when
        // MainActivity starts.
        Thread.sleep(1500);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMain();
        main.findViewById(R.id.left_btn3).performClick();                  // 检查更新
        VerTipDialog dialog = waitForVerTip();
        assertTrue(((TextView) dialog.findViewById(R.id.vertip_detail_txt)).getText().toString().contains("1.1"));
        SharedPreferences prefs = userPrefs();
        // The refresh replaced the token, rewrote UserInf with the phone number and stored the
        // OAID under IEMI.
        assertNotEquals(old, prefs.getString("access_token", ""));
        assertTrue(prefs.getString("UserInf", "").contains("\"Tel\":\"13900000002\""));
        assertEquals(((MyApplication) main.getApplication()).OAID, prefs.getString("IEMI", ""));
        // the refresh stored the teams, which 统计 lists
        RecyclerView teams = Robolectric.buildActivity(MoreQDActivity.class).setup().get().findViewById(R.id.listView);
        // Runs queued main-thread work so the RecyclerView lays out its rows before getChildAt
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Three teams were stored, and the third is 值班组.
        assertEquals(3, teams.getAdapter().getItemCount());
        assertEquals("值班组", ((TextView) teams.getChildAt(2).findViewById(R.id.name_txt)).getText().toString());
    }

    @Test
    public void netChangeWithValidTokenChecksVersionAndKeepsUser() throws Exception {
        register(USER);
        String user = userPrefs().getString("UserInf", "");
        openMain();
        netChange();
        waitForVerTip();
        // A valid token leaves UserInf as registration stored it.
        assertEquals(user, userPrefs().getString("UserInf", ""));

        // without the phone-state permission the version check asks for it first (code 2007)
        ShadowDialog.getLatestDialog().dismiss();
        // The permission is withdrawn, and the Check preferences are cleared so that the stored
        // result of the earlier check cannot suppress this one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        context().getSharedPreferences("Check", 0).edit().clear().commit();
        main.findViewById(R.id.left_btn3).performClick();
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        // The request code is taken from what the activity asked for. onRequestPermissionsResult
        // is called by hand with result 0, which is PackageManager.PERMISSION_GRANTED, because
        // Robolectric does not answer permission requests itself.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        grant(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        waitForVerTip();
    }

    @Test
    public void tokenFailuresEndInVerificationFailedAndLockForOtherDevice() throws Exception {
        device("0f0e0d0c0b0a0908");
        // A stored user with an unknown token and an IEMI that differs from this device's OAID.
        userPrefs().edit().putString("UserInf", "{\"UserName\":\"李娜\",\"UserCode\":\"1002\"}")
                .putString("access_token", "unknown").putString("IEMI", "elsewhere").commit();
        openMain();
        netChange();
        waitFor(() -> "验证失败，请重新注册".equals(ShadowToast.getTextOfLatestToast()));
        // three refusals: the version call, then two token requests
        assertEquals(2, ShadowLog.getLogsForTag("MTBLEDevice").stream().filter(l -> l.msg.startsWith("getToken:")).count());
        // tokenflag 1 is the lock: from then on the tiles refuse with the contact-admin toast
        // instead of opening.
        assertEquals(1, ((MyApplication) main.getApplication()).tokenflag);
        assertNull(click(R.id.GZRZ_ll));
        assertEquals("验证失败，重新联系管理员解绑手机", ShadowToast.getTextOfLatestToast());

        // the stored ID is this device's: no lock
        MyApplication app = (MyApplication) main.getApplication();
        // The flag lives on the application, which outlives the activity, so it is reset by hand
        // before the second part.
        app.tokenflag = 0;
        openMain();
        userPrefs().edit().putString("IEMI", app.OAID).commit();
        // Reset so the wait below cannot match a toast shown earlier.
        ShadowToast.reset();
        netChange();
        waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
        // With the stored ID matching, the failure only shows a toast and leaves tokenflag at 0,
        // so the tiles still open.
        assertEquals(0, app.tokenflag);
        assertEquals(GZRZActivity.class.getName(), click(R.id.GZRZ_ll));
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        register(USER);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMain();
        main.findViewById(R.id.left_btn3).performClick();
        VerTipDialog dialog = waitForVerTip();
        String detail = ((TextView) dialog.findViewById(R.id.vertip_detail_txt)).getText().toString();
        // The detail text holds the server's update time and notes, one per line.
        assertTrue(detail, detail.contains("更新时间:2026-11-20\n签到可附三张照片\n"));
        // on a device the public Download folder lies in external storage, the provider's root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        dialog.findViewById(R.id.vertip_ok_txt).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context().getSystemService(DownloadManager.class));
        // Confirming the dialog queues exactly one download, of the APK URL.
        assertEquals(1, downloads.getRequestCount());
        long id = 0; // the shadow numbers its downloads from 0
        assertEquals("http://api.server.example:8825/Ver/DWZS.apk", shadowOf(downloads.getRequest(id)).getUri().toString());

        // Android hands a receiver registered by an activity that activity as its context (the
        // receiver casts it); Robolectric's broadcast would hand the base context, so deliver it here.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(complete)) {
            receiver.onReceive(main, complete);
        }
        // The install intent views the downloaded APK through the app's FileProvider with the
        // package-archive MIME type.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.zenratix.dwzs2.fileprovider/download/DWZS.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noDialogForSameVersionOrAlreadyDownloaded() throws Exception {
        register(USER);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences check = context().getSharedPreferences("Check", 0);
        // The installed version name is set equal to the server's 1.1, so the check stores 1.1
        // under ver and shows no dialog.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.1";
        openMain();
        checkVersion();
        assertEquals("1.1", check.getString("ver", ""));
        assertFalse(ShadowDialog.getLatestDialog() instanceof VerTipDialog);

        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.0";
        // With an older installed version but update already set to 1 in Check, no dialog is shown
        // either.
        check.edit().putString("update", "1").commit();
        openMain();
        checkVersion();
        assertFalse(ShadowDialog.getLatestDialog() instanceof VerTipDialog);
    }

    @Test
    public void myInfoAboutAndGuide() throws Exception {
        register(USER);
        openMain();
        // The my-info screen shows USER's name, department and phone from the stored user.
        Activity setting = open(R.id.left_btn2);
        assertEquals("李娜", ((TextView) setting.findViewById(R.id.textView0)).getText().toString());
        assertEquals("华东运维中心", ((TextView) setting.findViewById(R.id.textView1)).getText().toString());
        assertEquals("13900000002", ((TextView) setting.findViewById(R.id.textView2)).getText().toString());

        Activity about = open(R.id.left_btn4);
        ImageView qr = about.findViewById(R.id.web);
        // The QR image loads asynchronously, so the test waits until the ImageView has a drawable.
        waitFor(() -> qr.getDrawable() != null);

        Activity guide = open(R.id.RJZN_ll);
        // topics and titles are parallel; each topic hides the index view re and shows its text,
        // and txt_ll_ goes back to the index and hides the text.
        int[] topics = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6};
        String[] titles = {"用户注册", "工作日志", "智能考勤", "签到", "公司通讯录", "添加考勤地点"};
        for (int i = 0; i < topics.length; i++) {
            guide.findViewById(topics[i]).performClick();
            assertEquals(View.GONE, guide.findViewById(R.id.re).getVisibility());
            assertEquals(titles[i], ((TextView) guide.findViewById(R.id.title)).getText().toString());
            assertFalse(((TextView) guide.findViewById(R.id.txt)).getText().toString().isEmpty());
            guide.findViewById(R.id.txt_ll_).performClick();
            assertEquals(View.VISIBLE, guide.findViewById(R.id.re).getVisibility());
            assertEquals(View.GONE, guide.findViewById(R.id.txt_ll).getVisibility());
        }
    }
}
