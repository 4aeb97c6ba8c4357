/*
 * End-to-end Robolectric tests of the work-log screens against the server at API. Each test
 * registers a user, stores logs straight on the server with seedLog, and then drives the feed, the
 * new-log form, the team tree and the calendar. It does so with taps, touch drags and dialog
 * choices, waiting for replies through screen state or toasts. The helpers below find rows, answer
 * the camera and permission requests, pull the list for paging, pick a month and read day marks
 * from the drawn calendar. Logs seeded with old dates sort behind current ones in the newest-first
 * lists.
 */
package com.zenratix.dwzs2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.necer.ncalendar.calendar.NCalendar;
import com.yancy.gallerypick.activity.GalleryPickActivity;
import com.zenratix.dwzs2.GZRZ.TeamNode;
import com.zenratix.dwzs2.GZRZ.MemberNode;
import com.zenratix.dwzs2.GZRZ.GZRZActivity;
import com.zenratix.dwzs2.GZRZ.LoadPhotoAdapter;
import com.zenratix.dwzs2.GZRZ.MoreActivity;
import com.zenratix.dwzs2.GZRZ.MyMultiLevelAdapter;
import com.zenratix.dwzs2.GZRZ.NewRZActivity;
import com.zenratix.dwzs2.GZRZ.RZDetialActivity;
import com.zenratix.dwzs2.GZRZ.TJActivity;
import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10 work-log feed, J11 new work log, J12 log calendar; then the paging of the feed, the photo
 * limit and refusals of a new log, and the date window and day filter of the calendar.
 */
public class GZRZTest extends AppTest {

    // ---------------- jobs ----------------

    @Test
    public void feedOpensLogWithItsPhotos() throws Exception {
        register(USER);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        seedLog("设备巡检", now, 2);
        GZRZActivity feed = open(home(), GZRZActivity.class).get();
        RecyclerView rows = feed.findViewById(R.id.record_rv);
        // The first row is the newest log; rowText gives null while the list is empty, so the poll
        // keeps going until the seeded log arrives.
        waitFor(() -> "设备巡检".equals(rowText(rows, 0, R.id.RMessage_txt)));
        assertEquals("李娜的工作日志", rowText(rows, 0, R.id.RMName_txt));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        RZDetialActivity detail = open(feed, RZDetialActivity.class).get();
        assertEquals("设备巡检", text(detail, R.id.message_txt));
        assertEquals("测试地址", text(detail, R.id.address_txt));
        // The detail screen writes the stored date with slashes: 2024-03-01 09:00:00 would read
        // 2024/03/01 09:00:00.
        assertEquals(now.replace('-', '/'), text(detail, R.id.time_txt));
        RecyclerView photos = detail.findViewById(R.id.rvResultPhoto);
        // Idling lets the photo list lay out its rows before its count and first row are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, photos.getAdapter().getItemCount());
        ImageView first = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto);
        // Keeping the first drawable lets the wait below notice when the loaded photo replaces it.
        Object placeholder = first.getDrawable();
        waitFor(() -> first.getDrawable() != placeholder);

        first.performClick();
        // Tapping a photo shows it large in a dialog.
        Dialog large = ShadowDialog.getLatestDialog();
        ImageView image = large.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(large.isShowing());
        // the 2000x1600 photo is decoded sampled down, not at full size
        assertEquals(1000, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded for real, as in the start command
    public void newLogWithPhotoAndPlaceIsSent() throws Exception {
        register(USER);
        // Granted before the form opens, so the simulated fix below can reach it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<GZRZActivity> feed = open(home(), GZRZActivity.class);
        feed.get().findViewById(R.id.addnew_txt).performClick();
        NewRZActivity add = open(feed.get(), NewRZActivity.class).get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.575);
        fix.setLongitude(120.357);
        fix.setTime(System.currentTimeMillis());
        // The fix goes through the shadow LocationManager, and three seconds of looper time let
        // the form receive it and fill its address field.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String address = text(add, R.id.address_txt);
        // The address field holds the fix as latitude,longitude with six decimals.
        assertEquals("31.575000,120.357000", address);

        // the add tile asks for the camera; once allowed, the camera opens
        RecyclerView grid = add.findViewById(R.id.rvResultPhoto);
        tile(grid, 0).findViewById(R.id.re).performClick();
        allowRequestedPermissions(add);
        takePhoto(add);
        // Two tiles: the new photo and the add tile after it.
        assertEquals(2, grid.getAdapter().getItemCount());
        ((EditText) add.findViewById(R.id.message_edt)).setText("巡检完成");
        add.findViewById(R.id.othertxt).performClick();
        // A successful upload closes the form; its toast is read afterwards.
        waitFor(add::isFinishing);
        assertEquals("日志上传成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the feed makes it load again, which brings the new log to the top.
        feed.pause().resume();
        RecyclerView rows = feed.get().findViewById(R.id.record_rv);
        waitFor(() -> "巡检完成".equals(rowText(rows, 0, R.id.RMessage_txt)));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        RZDetialActivity detail = open(feed.get(), RZDetialActivity.class).get();
        assertEquals(address, text(detail, R.id.address_txt));
        // Only the one photo taken above was stored with the log.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rvResultPhoto)).getAdapter().getItemCount());
    }

    @Test
    public void calendarOfTeamMember() throws Exception {
        // a device with an Android ID, so that the home screen's token refresh knows it
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        register(ADMIN);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        seedLog("今日巡检", today + " 00:00:00", 0);
        MainActivity main = home();
        // The wait holds until the application's team list has the three teams the tree shows
        // below.
        main.getToken();
        waitFor(() -> ((MyApplication) main.getApplication()).teamNodes.size() == 3);
        GZRZActivity feed = open(main, GZRZActivity.class).get();
        feed.findViewById(R.id.othertxt).performClick();
        MoreActivity more = open(feed, MoreActivity.class).get();

        ListView tree = more.findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        // The tree starts collapsed: one row per team.
        assertEquals(Arrays.asList("外勤一组", "外勤二组", "值班组"), treeTexts(tree));
        shadowOf(tree).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first team lists its two members right below it.
        assertEquals(Arrays.asList("外勤一组", "张伟", "李娜", "外勤二组", "值班组"), treeTexts(tree));
        // Row 1 is now a member; tapping a member opens that member's calendar.
        shadowOf(tree).performItemClick(1);
        TJActivity calendar = open(more, TJActivity.class).get();
        RecyclerView rows = calendar.findViewById(R.id.record_rv);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals("今日巡检", rowText(rows, 0, R.id.RMessage_txt));
        LocalDate now = LocalDate.now();
        // The title shows year and month without zero padding, for example 2024年3月.
        assertEquals(now.getYear() + "年" + now.getMonthOfYear() + "月", text(calendar, R.id.titletxt));

        calendar.findViewById(R.id.bt_add).performClick();
        NewRZActivity add = open(calendar, NewRZActivity.class).get();
        // A log added from the calendar takes the chosen day, here today, at 08:00; the rest of
        // the text is not checked.
        assertTrue(text(add, R.id.data_txt).startsWith(today + " 08:00 "));

        // tv_ll starts the calendar with a name and code in its extras, here those of the first
        // member (1001).
        more.findViewById(R.id.tv_ll).performClick();
        Intent mine = shadowOf(more).getNextStartedActivity();
        assertEquals(TJActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("张伟", mine.getStringExtra("UserName"));
        assertEquals("1001", mine.getStringExtra("UserCode"));
    }

    // ---------------- rules ----------------

    @Test
    public void feedPagesByTwentyUntilNoMoreAndReloads() throws Exception {
        register(USER);
        // Twenty-five logs dated one second apart in 2001 sort behind logs with current dates,
        // with 旧日志25 the newest of them.
        for (int i = 1; i <= 25; i++) {
            seedLog("旧日志" + i, String.format("2001-01-01 00:00:%02d", i), 0);
        }
        GZRZActivity feed = open(home(), GZRZActivity.class).get();
        RecyclerView rows = feed.findViewById(R.id.record_rv);
        View refresh = feed.findViewById(R.id.refreshLayout);
        waitFor(() -> rows.getAdapter() != null);
        // The first load brings one page of twenty rows.
        assertEquals(20, rows.getAdapter().getItemCount());

        List<Integer> added = new ArrayList<>();
        String toast;
        // Each pull at the bottom asks for one more page. The loop records how many rows each pull
        // added and stops on the first other toast, with 100 pulls as a bound.
        do {
            int before = rows.getAdapter().getItemCount();
            toast = pull(rows, refresh, -600);
            added.add(rows.getAdapter().getItemCount() - before);
        } while (toast.equals("加载成功") && added.size() < 100);
        assertEquals("没有更多信息啦!", toast);
        // The final pull added nothing, the one before added a partial page of 1 to 20, and every
        // earlier pull a full twenty; with only these 25 logs on the server, added would be [5,
        // 0].
        assertEquals(Integer.valueOf(0), added.remove(added.size() - 1));
        int last = added.remove(added.size() - 1);
        assertTrue(last > 0 && last <= 20);
        assertEquals(Collections.nCopies(added.size(), 20), added);
        // newest first: the 25 old logs close the list, the oldest last
        int n = rows.getAdapter().getItemCount();
        assertEquals("旧日志1", rowText(rows, n - 1, R.id.RMessage_txt));
        assertEquals("旧日志25", rowText(rows, n - 25, R.id.RMessage_txt));

        // Another pull at the end still finds nothing and leaves the rows as they are.
        assertEquals("没有更多信息啦!", pull(rows, refresh, -600));
        assertEquals(n, rows.getAdapter().getItemCount());
        // logs added since: the page that answered "no more" is asked for again, not the next one
        for (int i = n; i <= (n + 19) / 20 * 20; i++) {
            seedLog("更早" + i, "2000-01-01 00:00:00", 0);
        }
        assertEquals("加载成功", pull(rows, refresh, -600));
        // Only that single row is appended.
        assertEquals(n + 1, rows.getAdapter().getItemCount());
        // Pulling down at the top reloads from the first page, leaving twenty rows.
        assertEquals("加载成功", pull(rows, refresh, 600));
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real: a missing file gives none
    public void photoGridHoldsEightAndEmptyOrRefusedLogsStay() throws Exception {
        register(USER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Camera and storage are granted first, so the photo taps below open the camera without
        // asking.
        NewRZActivity add = Robolectric.buildActivity(NewRZActivity.class).setup().get();
        // Sending with an empty message gives a toast and the form stays open.
        add.findViewById(R.id.othertxt).performClick();
        assertEquals("请填写日志内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        RecyclerView grid = add.findViewById(R.id.rvResultPhoto);
        for (int i = 1; i <= 8; i++) {
            // While fewer than eight photos are held, the last tile is the add tile, and each tap
            // plus takePhoto adds one photo.
            tile(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.re).performClick();
            takePhoto(add);
        }
        // eight photos and no add tile; a ninth from "拍照" takes the last place
        assertEquals(8, grid.getAdapter().getItemCount());
        // The last tile shows a delete mark, so it is a photo, not the add tile.
        assertEquals(View.VISIBLE, tile(grid, 7).findViewById(R.id.del).getVisibility());
        add.findViewById(R.id.btnOpenCamera).performClick();
        takePhoto(add);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tile(grid, 7).findViewById(R.id.del).getVisibility());
        // removing one brings the add tile back
        tile(grid, 0).findViewById(R.id.del).performClick();
        // Idling lets the grid bind its rows again after the removal.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, grid.getAdapter().getItemCount());
        // Seven photos plus the add tile, whose delete mark is hidden.
        assertEquals(View.INVISIBLE, tile(grid, 7).findViewById(R.id.del).getVisibility());

        // photos whose files are gone are left out, so the server refuses a log with nothing in it
        for (File f : new File(context().getExternalFilesDir(null), "Gallery/Pictures").listFiles()) {
            assertTrue(f.delete());
        }
        ShadowToast.reset();
        add.findViewById(R.id.othertxt).performClick();
        // The server's answer comes back asynchronously, so the toast is awaited.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("日志上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** The calendar screen of team member 李娜 (code 1002). */
    private static TJActivity memberCalendar() {
        Intent member = new Intent(context(), TJActivity.class).putExtra("UserName", "李娜").putExtra("UserCode", "1002");
        // setup() takes the screen through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(TJActivity.class, member).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the day marks are read from the calendar's drawing
    public void calendarWindowDayFilterAndAddableDays() throws Exception {
        register(USER);
        // Four logs around April 2024: the end of March, mid-April, early May and 1 June.
        seedLog("三月末", "2024-03-31 10:00:00", 0);
        seedLog("四月中", "2024-04-15 10:00:00", 0);
        seedLog("五月初", "2024-05-10 10:00:00", 0);
        seedLog("六月初", "2024-06-01 10:00:00", 0);
        TJActivity tj = memberCalendar();
        RecyclerView rows = tj.findViewById(R.id.record_rv);
        NCalendar calendar = tj.findViewById(R.id.ncalendar);

        // April 2024: its logs listed; the days of the months around it marked
        pickMonth(tj, 2024, 4);
        // After the month is picked, only April's own log is listed.
        waitFor(() -> rowTexts(rows).equals(Collections.singletonList("四月中")));
        assertEquals("2024年4月", text(tj, R.id.titletxt));
        LocalDate april = new LocalDate(2024, 4, 1);
        // 1 April 2024 is a Monday, so the six-week grid runs from Sunday 31 March to Saturday 11
        // May: 31 March and 10 May fall inside it, 1 June does not.
        assertTrue(marked(calendar, april, new LocalDate(2024, 3, 31)));
        assertTrue(marked(calendar, april, new LocalDate(2024, 4, 15)));
        assertTrue(marked(calendar, april, new LocalDate(2024, 5, 10)));
        assertFalse(marked(calendar, april, new LocalDate(2024, 4, 20)));
        // a day lists its own logs only
        calendar.setDate("2024-03-31");
        assertEquals(Collections.singletonList("三月末"), rowTexts(rows));
        // sign_txt is hidden while the chosen day has logs and shown when it has none.
        assertEquals(View.GONE, tj.findViewById(R.id.sign_txt).getVisibility());
        calendar.setDate("2024-04-20");
        assertEquals(Collections.emptyList(), rowTexts(rows));
        assertEquals(View.VISIBLE, tj.findViewById(R.id.sign_txt).getVisibility());
        // August's window starts on 1 July: nothing
        ShadowToast.reset();
        pickMonth(tj, 2024, 8);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // A window with no logs answers with the no-more toast.
        assertEquals("没有更多信息啦!", ShadowToast.getTextOfLatestToast());

        // logs may be added for today and the seven days before it only
        LocalDate today = LocalDate.now();
        View add = tj.findViewById(R.id.bt_add);
        calendar.setDate(today.toString());
        assertEquals(View.VISIBLE, add.getVisibility());
        // Seven days back is the last day that keeps the button; eight days back and tomorrow hide
        // it.
        calendar.setDate(today.minusDays(7).toString());
        assertEquals(View.VISIBLE, add.getVisibility());
        calendar.setDate(today.minusDays(8).toString());
        assertEquals(View.GONE, add.getVisibility());
        calendar.setDate(today.plusDays(1).toString());
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void recycledRowsKeepNothingOfTheirLastEntry() {
        // A bare Activity serves only as context and parent for adapters driven by hand.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup parent = new FrameLayout(a);
        // a photo row reused for an empty entry: no tap opens the former photo
        LoadPhotoAdapter photos = new LoadPhotoAdapter(a, Arrays.asList(API + "a.jpg", ""));
        LoadPhotoAdapter.ViewHolder holder = photos.onCreateViewHolder(parent, 0);
        // Binding position 0 and then 1 into the same holder acts as RecyclerView does when it
        // reuses a row.
        photos.onBindViewHolder(holder, 0);
        photos.onBindViewHolder(holder, 1);
        assertFalse(holder.itemView.findViewById(R.id.ivPhoto).hasOnClickListeners());
        // a member row reused for a team row: no member code is left to send
        TeamNode team = new TeamNode("外勤一组", "T01", "[]"), empty = new TeamNode("空组", "T09", "[]");
        team.getChildren().add(new MemberNode("", "", "1001", "张伟", "", "", "", "", "", "", "", false));
        MyMultiLevelAdapter tree = new MyMultiLevelAdapter(a, false, false, 0);
        tree.setList(Arrays.asList(team, empty));
        // Clicking position 0 expands the first team, so the rows become team, its member, 空组.
        tree.onItemClick(null, null, 0, 0);
        // The member row built for position 1 is passed as convertView for position 2, the empty
        // team.
        View row = tree.getView(2, tree.getView(1, null, parent), parent);
        assertEquals("空组", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.member)).getText().toString());
    }

    @Test
    public void animatedPhotoRowBindsAgain() throws Exception {
        File gif = new File(context().getCacheDir(), "a.gif");
        // A 40x30 GIF written with ImageIO; the wait below expects its loaded drawable not to be a
        // BitmapDrawable.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        // With no item animator, notifyItemChanged binds the same holder again, so the photo view
        // taken below stays the one on screen.
        list.setItemAnimator(null);
        list.setAdapter(new LoadPhotoAdapter(a, Collections.singletonList(gif.getPath())));
        a.setContentView(list);
        ImageView photo = tile(list, 0).findViewById(R.id.ivPhoto);
        waitFor(() -> photo.getDrawable() != null && !(photo.getDrawable() instanceof BitmapDrawable));
        // the row is bound again while its animated image is in Glide's memory cache
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding again still yields the animated drawable, not a plain bitmap.
        assertFalse(photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void calendarWeekStepsRefetchAndOtherKeepsTheMember() throws Exception {
        register(USER);
        seedLog("六月三日", "2022-06-03 10:00:00", 0);
        TJActivity tj = memberCalendar();
        RecyclerView rows = tj.findViewById(R.id.record_rv);
        NCalendar calendar = tj.findViewById(R.id.ncalendar);
        // April 2022 is fetched, and settle waits until its progress dialog has closed.
        pickMonth(tj, 2022, 4);
        settle();
        // week by week from 1 April, past the window fetched around April
        for (LocalDate day = new LocalDate(2022, 4, 8); !day.isAfter(new LocalDate(2022, 6, 3)); day = day.plusWeeks(1)) {
            calendar.setDate(day.toString());
            settle();
        }
        // The log of 3 June is listed once the steps reach its day.
        assertEquals(Collections.singletonList("六月三日"), rowTexts(rows));
        // two month steps before a reply: no progress dialog is left behind
        calendar.setDate("2022-07-03");
        calendar.setDate("2022-08-03");
        // settle returns only once no ProgersssDialog from the two quick month steps is still
        // showing.
        settle();

        // othertxt starts another screen that carries the same member's name and code.
        tj.findViewById(R.id.othertxt).performClick();
        Intent other = shadowOf(tj).getNextStartedActivity();
        assertEquals("李娜", other.getStringExtra("UserName"));
        assertEquals("1002", other.getStringExtra("UserCode"));
    }

    // ---------------- helpers ----------------

    /** Waits until no progress dialog is showing (they close on their replies). */
    private static void settle() throws InterruptedException {
        // Only ProgersssDialog instances that are still showing count; other dialogs are ignored.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgersssDialog && d.isShowing()));
    }

    /**
     * Server base address for seedLog's upload and for the photo URLs in the adapter test.
     */
    private static final String API = "http://api.server.example:8825/Api/";

    /** Stores a log of the registered user on the server, as NewRZActivity sends one. */
    private static void seedLog(String content, String date, int photos) throws Exception {
        // Form fields as the new-log form sends them: req the text, req1 the address, req2 the
        // date.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("req", content).addFormDataPart("req1", "测试地址").addFormDataPart("req2", date);
        for (int i = 0; i < photos; i++) {
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            // Each photo is a blank 2000x1600 JPEG, large enough that the detail dialog shows it
            // sampled down to 1000 pixels wide.
            ImageIO.write(new BufferedImage(2000, 1600, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
            body.addFormDataPart("image", i + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpg.toByteArray()));
        }
        Request request = new Request.Builder().url(API + "WorkINF/UpLoadLog_1")
                .header("Authorization", "bearer " + userPrefs().getString("access_token", "")).post(body.build()).build();
        // A fresh OkHttpClient has no cookie jar of the app's; try-with-resources closes the
        // response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String reply = response.code() + " " + response.body().string();
            // The status code and body form the failure message, and R001 must appear in the
            // reply.
            assertTrue(reply, reply.contains("R001"));
        }
    }

    /** The home screen of the registered user after a tap on the work-log tile. */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every queued start intent is taken out, so the next one read is the work-log screen that
        // the tap below starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before (registration opens the home screen)
        }
        main.findViewById(R.id.GZRZ_ll).performClick();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row at position, scrolled into view. */
    private static View tile(RecyclerView list, int position) {
        // Scrolling and idling lay the row out, so a holder exists for it; a position off screen
        // would have none.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Returns null instead of throwing while rows are missing, so polling lambdas can compare
        // it against a constant with equals.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) {
            return null;
        }
        return ((TextView) tile(list, position).findViewById(id)).getText().toString();
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Each row is scrolled into view in turn through rowText.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(rowText(list, i, R.id.RMessage_txt));
        }
        return texts;
    }

    private static List<String> treeTexts(ListView tree) {
        List<String> texts = new ArrayList<>();
        // Reads the ListView's laid-out child rows, not its adapter.
        for (int i = 0; i < tree.getChildCount(); i++) {
            texts.add(((TextView) tree.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return texts;
    }

    /** Answers the screen's last permission request: all allowed. */
    private static void allowRequestedPermissions(Activity a) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertNotNull("no permission asked", request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Each result entry is 0, which is PackageManager.PERMISSION_GRANTED, so the fresh int
        // array answers every permission as allowed.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Plays the camera: writes a picture where GalleryPick asked for it and answers OK. */
    private static void takePhoto(Activity screen) throws Exception {
        // The screen's tap has started GalleryPickActivity, which in turn asks for
        // ACTION_IMAGE_CAPTURE with an output Uri.
        GalleryPickActivity pick = open(screen, GalleryPickActivity.class).get();
        Intent capture = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's "gallery" root is the app's external files folder
        File file = new File(context().getExternalFilesDir(null), out.getPath().substring("/gallery/".length()));
        // A 40x30 solid picture is written as JPEG at the path the Uri points to.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366aa);
        try (OutputStream os = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Answering OK returns the capture to GalleryPick, and idling lets the screen take the
        // result.
        shadowOf(pick).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags the list by dy pixels (up: negative) at its end, as a finger does, and returns the
     * toast that the reply brings.
     */
    private static String pull(RecyclerView list, View layout, float dy) throws InterruptedException {
        // Negative dy pulls up at the last row; positive dy pulls down at the first.
        list.scrollToPosition(dy < 0 ? list.getAdapter().getItemCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Old toasts are cleared so that the wait sees only the reply to this pull.
        ShadowToast.reset();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of dy, 10 ms apart, then the lift at 120 ms: for dy -600 the finger
        // ends 600 px above where it went down.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Chooses year and month in TJActivity's picker and confirms. */
    private static void pickMonth(Activity tj, int year, int month) {
        // Tapping the title opens the year-and-month dialog.
        tj.findViewById(R.id.titletxt).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        // The dialog's views are gathered depth-first to find its wheels and its 确定 button.
        collect(picker.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        View confirm = null;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                wheels.add((NumberPicker) v);
            } else if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                confirm = v;
            }
        }
        // The first wheel found is taken as the year and the second as the month.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        confirm.performClick();
    }

    private static void collect(View v, List<View> out) {
        // Pre-order: each parent comes before its children.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Whether the calendar, showing the month that starts at `month`, draws a mark in the cell of
     * `day` (six week rows from Sunday under a 40dp title and a 28dp row of week days).
     */
    private static boolean marked(NCalendar calendar, LocalDate month, LocalDate day) {
        Bitmap drawn = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(drawn));
        // 68dp is the 40dp title plus the 28dp week-day row; the six week rows share the height
        // that remains.
        float top = 68 * calendar.getResources().getDisplayMetrics().density;
        float width = calendar.getWidth() / 7f, height = (calendar.getHeight() - top) / 6;
        // Joda numbers Monday 1 to Sunday 7, so % 7 gives Sunday 0 and steps back to the Sunday on
        // or before the 1st: for April 2024, which starts on a Monday, that is 31 March.
        LocalDate gridStart = month.minusDays(month.getDayOfWeek() % 7);
        // The cell index counts from the grid start: 10 May 2024 is cell 40, so row 5 (40 / 7) and
        // column 5 (40 % 7, a Friday).
        int cell = Days.daysBetween(gridStart, day).getDays();
        for (int x = (int) (cell % 7 * width); x < (cell % 7 + 1) * width; x++) {
            for (int y = (int) (top + cell / 7 * height); y < top + (cell / 7 + 1) * height; y++) {
                // Any pixel of exactly this colour inside the cell counts as a mark.
                if (drawn.getPixel(x, y) == 0xFFFF7043) {
                    return true;
                }
            }
        }
        return false;
    }
}
