/*
 * Walks the sign-in screens under Robolectric: the daily count on QDActivity, the sign-in with
 * photo and note on ADDSginActivity, and the statistics screens MoreQDActivity, PersonQDActivity,
 * TeamRecordActivity and TeamQDActivity. openQD registers ADMIN, stores the team list, grants
 * location and opens QDActivity from the home tile with a location fix. signIn handles the camera
 * by writing a JPEG where GalleryPickActivity's capture intent points and then returning
 * RESULT_OK. Lists and maps are read from their shown child views after the main looper runs, with
 * MapProbe reporting markers and info windows, and asynchronous replies are awaited with waitFor.
 */
package com.zenratix.dwzs2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.yancy.gallerypick.activity.GalleryPickActivity;
import com.zenratix.dwzs2.GZRZ.LoadPhotoAdapter;
import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.QD.ADDSginActivity;
import com.zenratix.dwzs2.QD.MoreQDActivity;
import com.zenratix.dwzs2.QD.PersonQDActivity;
import com.zenratix.dwzs2.QD.QDActivity;
import com.zenratix.dwzs2.QD.TeamQDActivity;
import com.zenratix.dwzs2.QD.TeamRecordActivity;
import com.zenratix.dwzs2.UtilAll.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 location sign-in and J14 sign-in statistics, through the screens against the backend
 * replacement. Only the admin (张伟, 1001) signs in, always at one place, so the teams' split is the
 * same whichever tests ran before: T01 张伟 | 李娜, T02 张伟 | 王磊 Tom, T03 none | 李娜 Tom.
 */
public class QDTest extends AppTest {
    /**
     * The fix every test reports; PLACE is how the screens print it: latitude first, six decimals
     * each.
     */
    private static final double LAT = 31.575, LNG = 120.357;
    private static final String PLACE = "31.575000,120.357000";

    // ---- helpers ----

    private static void idle() {
        // Runs pending main-looper tasks, such as layout passes and posted adapter updates, so the
        // views can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static int count(QDActivity qd) {
        // Keeps only the digits of the state label, so a label ending in (3) gives 3; every digit
        // in the text is kept.
        return Integer.parseInt(text(qd, R.id.state_txt).replaceAll("\\D", ""));
    }

    /** The teams as MainActivity's refresh stores them from Team/GetTeamAll. */
    private static void storeTeams() throws Exception {
        // Calls the team endpoint with the stored access token and saves its OBJ field under team
        // in the Team preferences, where the statistics screens read the teams.
        Request get = new Request.Builder().url("http://api.server.example:8825/Api/Team/GetTeamAll")
                .header("Authorization", "bearer " + userPrefs().getString("access_token", "")).build();
        // A separate OkHttpClient, so interceptors that a test adds to the app's client do not
        // touch this setup request.
        try (Response reply = new OkHttpClient().newCall(get).execute()) {
            String teams = new JSONObject(reply.body().string()).getString("OBJ");
            context().getSharedPreferences("Team", 0).edit().putString("team", teams).commit();
        }
    }

    /** The admin, registered, opens QDActivity from the home tile with a fix and today's count. */
    private static ActivityController<QDActivity> openQD() throws Exception {
        register(ADMIN);
        storeTeams();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.QD_ll).performClick();
        ActivityController<QDActivity> qd = open(main, QDActivity.class);
        // The fix is given once the screen exists; the wait on the count label shows that the
        // day's sign-ins have loaded.
        fix(LAT, LNG);
        waitFor(() -> text(qd.get(), R.id.state_txt).startsWith("今日已签到"));
        return qd;
    }

    /** sign_txt, then on ADDSginActivity a photo, the content and "提交". */
    private static ADDSginActivity signIn(QDActivity qd, String content) throws Exception {
        qd.findViewById(R.id.sign_txt).performClick();
        ADDSginActivity add = open(qd, ADDSginActivity.class).get();
        // ADDSginActivity needs its own fix, and its address label shows PLACE afterwards.
        fix(LAT, LNG);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.btnOpenCamera).performClick();
        GalleryPickActivity pick = open(add, GalleryPickActivity.class).get();
        // GalleryPickActivity starts the camera for a result, with EXTRA_OUTPUT set to a content
        // URI of the app's provider.
        Intent capture = shadowOf(pick).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's "gallery" root is the app's external files folder
        File photo = new File(context().getExternalFilesDir(null), out.getPath().substring("/gallery/".length()));
        try (OutputStream os = new FileOutputStream(photo)) {
            // A small 40x30 bitmap saved as JPEG at quality 90 gives a real image file for the
            // upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // RESULT_OK with no data makes the picker use the file it named; idle then lets the photo
        // list update.
        shadowOf(pick).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        ((EditText) add.findViewById(R.id.content_txt)).setText(content);
        // On this screen other_txt submits; the callers wait either for the screen to finish or
        // for a toast.
        add.findViewById(R.id.other_txt).performClick();
        return add;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with each parent before its children, so results follow the order of the
        // layout tree.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Taps the shown row at position of a list (ListView, HorizontalListView). */
    private static void tapRow(AdapterView<?> list, int position) {
        idle();
        // getChildAt counts from the first visible row, so the position is offset: position 2 with
        // the first visible row at 1 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The row of PersonQD's list with this sign-in content, as the list draws it. */
    private static View record(ListView lv, String content) {
        ListAdapter rows = lv.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Each row is built fresh with a null convertView, so rows that are off screen are
            // found too; null when no row has that content.
            View row = rows.getView(i, null, lv);
            if (content.equals(text(row, R.id.message_txt))) {
                return row;
            }
        }
        return null;
    }

    /** Taps the map's centre, where the markers of one place stand after the camera fits them. */
    private static void tapCentre(MapView map) {
        idle();
        // The point is 3 pixels above the map's centre.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 3;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make one tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<String> strip(TeamRecordActivity team) {
        idle();
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, which is why idle runs first.
        ViewGroup strip = team.findViewById(R.id.HorizontalListView);
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(text(strip.getChildAt(i), R.id.name));
        }
        return names;
    }

    private static List<String> photos(View row) {
        // The photo entries held by the row's photo adapter.
        return ((LoadPhotoAdapter) ((RecyclerView) row.findViewById(R.id.rvResultPhoto)).getAdapter()).getData();
    }

    private static void pickDay(PersonQDActivity person, Calendar day) {
        person.findViewById(R.id.chose_ll).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        // The first three NumberPickers in the dialog are year, month and day, and Calendar months
        // start at 0, hence the +1.
        wheels.get(0).setValue(day.get(Calendar.YEAR));
        wheels.get(1).setValue(day.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(day.get(Calendar.DAY_OF_MONTH));
        // Taps every TextView labelled 确定, the dialog's confirm button.
        for (TextView button : views(picker, TextView.class)) {
            if (button.getText().toString().equals("确定")) {
                button.performClick();
            }
        }
    }

    // ---- J13 ----

    @Test
    public void signInAddsOneToTodaysCount() throws Exception {
        ActivityController<QDActivity> qdc = openQD();
        QDActivity qd = qdc.get();
        assertEquals("张伟", text(qd, R.id.username_txt));
        assertTrue(text(qd, R.id.date_txt).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals(PLACE, text(qd, R.id.address_txt));
        // The count before signing in, to compare once the screen has restarted.
        int before = count(qd);

        ADDSginActivity add = signIn(qd, "客户现场巡检");
        assertEquals(PLACE, text(add, R.id.address_txt));
        waitFor(add::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

        // Running the lifecycle back up to resume makes QDActivity load the count again, as when
        // the user returns from another screen.
        qdc.pause().stop().restart().start().resume();
        waitFor(() -> count(qd) == before + 1);
    }

    @Test
    public void refusedSignInSaysSoAndStays() throws Exception {
        QDActivity qd = openQD().get();
        MyApplication app = (MyApplication) qd.getApplication();
        // the server refuses the upload
        app.mOkHttpClient = app.mOkHttpClient.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/json"), "{\"RC\":\"R007\",\"OBJ\":\"\"}")).build()).build();
        ADDSginActivity add = signIn(qd, "未送达");
        waitFor(() -> "签到失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the sign-in screen stays open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void eachScreenKeepsOneLocationClient() throws Exception {
        ActivityController<QDActivity> qdc = openQD();
        QDActivity qd = qdc.get();
        // The value from gpsListeners must not change when the user returns to QDActivity, and it
        // must rise by exactly one when the locate button on the sign-in screen is used.
        int before = gpsListeners();
        qdc.pause().stop().restart().resume();                              // back from another screen
        assertEquals(before, gpsListeners());
        qd.findViewById(R.id.sign_txt).performClick();
        ADDSginActivity add = open(qd, ADDSginActivity.class).get();
        add.findViewById(R.id.loc_img).performClick();
        assertEquals(before + 1, gpsListeners());
    }

    // ---- J14 ----

    @Test
    public void eachRecordShowsItsOwnPhotos() throws Exception {
        QDActivity qd = openQD().get();
        // Two sign-ins with one photo each; the records must not share one photo list.
        waitFor(signIn(qd, "照片一")::isFinishing);
        waitFor(signIn(qd, "照片二")::isFinishing);
        qd.findViewById(R.id.other_txt).performClick();
        MoreQDActivity more = open(qd, MoreQDActivity.class).get();
        more.findViewById(R.id.tv_ll).performClick();
        ListView lv = open(more, PersonQDActivity.class).get().findViewById(R.id.lv);
        waitFor(() -> record(lv, "照片二") != null);
        List<String> first = photos(record(lv, "照片一"));
        assertEquals(1, first.size());
        assertNotEquals(first, photos(record(lv, "照片二")));
    }

    @Test
    public void statisticsShowOwnAndTeamSignIns() throws Exception {
        QDActivity qd = openQD().get();
        waitFor(signIn(qd, "统计用签到")::isFinishing);
        qd.findViewById(R.id.other_txt).performClick();                     // 统计
        MoreQDActivity more = open(qd, MoreQDActivity.class).get();
        RecyclerView teams = more.findViewById(R.id.listView);
        idle();
        // Three teams, the second named 外勤二组; tv_ll opens the admin's own records.
        assertEquals(3, teams.getAdapter().getItemCount());
        assertEquals("外勤二组", text(teams.getChildAt(1), R.id.name_txt));

        more.findViewById(R.id.tv_ll).performClick();                        // my records
        PersonQDActivity mine = open(more, PersonQDActivity.class).get();
        ListView lv = mine.findViewById(R.id.lv);
        waitFor(() -> record(lv, "统计用签到") != null);
        View row = record(lv, "统计用签到");
        assertEquals(PLACE, text(row, R.id.address_txt));
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.rvResultPhoto)).getAdapter().getItemCount());
        mine.findViewById(R.id.other_txt).performClick();                   // 切换地图
        MapView map = mine.findViewById(R.id.mapview);
        tapCentre(map);
        // Tapping the marker opens an info window with the signer's name and place.
        assertEquals("张伟", text(MapProbe.infoWindow(map), R.id.txt));
        assertEquals(PLACE, text(MapProbe.infoWindow(map), R.id.code_txt));

        teams.getChildAt(1).performClick();                                 // 外勤二组
        TeamRecordActivity team = open(more, TeamRecordActivity.class).get();
        // In 外勤二组 the admin signed in and two members did not.
        waitFor(() -> text(team, R.id.record_txt).equals("已签到(1)"));
        assertEquals("未签到(2)", text(team, R.id.unrecord_txt));
        assertEquals(List.of("张伟"), strip(team));
        // Tapping the only signed member loads markers on the team map.
        tapRow(team.findViewById(R.id.HorizontalListView), 0);
        MapView teamMap = team.findViewById(R.id.mapview);
        waitFor(() -> MapProbe.markerCount(teamMap) > 0);
        tapCentre(teamMap);
        assertEquals("张伟", text(MapProbe.infoWindow(teamMap), R.id.txt));
    }

    /** Signs in with the given note, then opens 外勤二组's team record once it counts that sign-in. */
    private TeamRecordActivity openTeamRecord(String note) throws Exception {
        QDActivity qd = openQD().get();
        waitFor(signIn(qd, note)::isFinishing);
        qd.findViewById(R.id.other_txt).performClick();
        MoreQDActivity more = open(qd, MoreQDActivity.class).get();
        idle();
        ((RecyclerView) more.findViewById(R.id.listView)).getChildAt(1).performClick();    // 外勤二组
        TeamRecordActivity team = open(more, TeamRecordActivity.class).get();
        waitFor(() -> text(team, R.id.record_txt).equals("已签到(1)"));
        return team;
    }

    @Test
    public void teamRecordSplitsMembersAndSwitchesTeam() throws Exception {
        TeamRecordActivity team = openTeamRecord("团队签到");
        MapView map = team.findViewById(R.id.mapview);
        AdapterView<?> strip = team.findViewById(R.id.HorizontalListView);

        // the unsigned tab; a member without sign-ins today leaves the map empty, a second tap the team
        team.findViewById(R.id.unrecored_ll).performClick();
        // Unsigned are 王磊 and Tom. The first tap on a member with no sign-ins today empties the
        // map, and a second tap on the same row brings the team's markers back.
        assertEquals(List.of("王磊", "Tom"), strip(team));
        assertTrue(MapProbe.markerCount(map) > 0);
        tapRow(strip, 0);
        waitFor(() -> MapProbe.markerCount(map) == 0);
        tapRow(strip, 0);
        waitFor(() -> MapProbe.markerCount(map) > 0);

        // 切换团队: 值班组 has nobody signed, 外勤一组 splits one and one
        String[][] switches = {{"2", "已签到(0)", "未签到(2)", ""}, {"0", "已签到(1)", "未签到(1)", "张伟"}};
        for (String[] to : switches) {
            team.findViewById(R.id.other_txt).performClick();
            // The team picker is a PopupWindow, and its ListView is found in the latest one.
            ListView teams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.lv);
            tapRow(teams, Integer.parseInt(to[0]));
            waitFor(() -> text(team, R.id.record_txt).equals(to[1]) && text(team, R.id.unrecord_txt).equals(to[2]));
            assertEquals(to[3], String.join(",", strip(team)));
        }
    }

    @Test
    public void teamRecordForgetsThePreviousTeam() throws Exception {
        TeamRecordActivity team = openTeamRecord("换组");
        MapView map = team.findViewById(R.id.mapview);
        MyApplication app = (MyApplication) team.getApplication();
        // 外勤一组, for which the server has no locations (OBJ null): nobody of it has signed
        app.mOkHttpClient = app.mOkHttpClient.newBuilder().addInterceptor(chain -> !chain.request().url().encodedPath().endsWith("GetTeamLoc")
                ? chain.proceed(chain.request()) : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("text/json"), "{\"RC\":\"R001\",\"OBJ\":null}")).build()).build();
        team.findViewById(R.id.other_txt).performClick();
        tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv), 0);
        waitFor(() -> text(team, R.id.record_txt).equals("已签到(0)"));
        assertEquals("未签到(2)", text(team, R.id.unrecord_txt));
        assertEquals(List.of(), strip(team));
        // Tapping the empty map must not throw.
        tapCentre(map);                                                     // the empty map
    }

    @Test
    public void memberRecordsAreThoseOfThePickedDay() throws Exception {
        QDActivity qd = openQD().get();
        waitFor(signIn(qd, "按日查看")::isFinishing);
        qd.findViewById(R.id.other_txt).performClick();
        MoreQDActivity more = open(qd, MoreQDActivity.class).get();
        more.findViewById(R.id.tvs_ll).performClick();                       // the member tree
        TeamQDActivity tree = open(more, TeamQDActivity.class).get();
        ListView members = tree.findViewById(R.id.listView);
        // Row 1 is 外勤二组; tapping it expands the tree, so its first member, the admin, becomes row
        // 2.
        tapRow(members, 1);                                                  // 外勤二组 opens
        assertEquals("张伟", text(members.getChildAt(2), R.id.tv));
        tapRow(members, 2);
        PersonQDActivity person = open(tree, PersonQDActivity.class).get();
        ListView lv = person.findViewById(R.id.lv);
        waitFor(() -> record(lv, "按日查看") != null);

        Calendar today = Calendar.getInstance();
        Calendar other = (Calendar) today.clone();
        // Moves one day back, or one day forward on the 1st of a month, so the year and month
        // wheels keep today's values.
        other.add(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        pickDay(person, other);
        // The other day has no records and the date label shows it in 年月日 form; picking today
        // again brings the record back.
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertTrue(text(person, R.id.date_txt).startsWith(new SimpleDateFormat("yyyy年MM月dd日").format(other.getTime())));
        pickDay(person, today);
        waitFor(() -> record(lv, "按日查看") != null);
    }
}
