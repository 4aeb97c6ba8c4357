/*
 * Tests attendance clock-in under Robolectric. A registered user with location permission opens
 * the clock-in screen from the home tile, a position fix is fed in, and the tests wait for the
 * sign button and for the app's OkHttp calls to finish. Network behaviour is set by replacing the
 * application's mOkHttpClient with a copy carrying an interceptor that records request bodies and
 * passes on, fails or answers one endpoint. Tests that need the real path keep the original client
 * and put it back. Queued clock-ins are read from the "ZNKQ" preferences as Gson JSON, and each
 * screen under "更多" is built from the intent its tap produced.
 */
package com.zenratix.dwzs2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.ZNKQ.AreaActivity;
import com.zenratix.dwzs2.ZNKQ.OutKQActivity;
import com.zenratix.dwzs2.ZNKQ.SearchMapActivity;
import com.zenratix.dwzs2.ZNKQ.ZNKQActivity;
import com.zenratix.dwzs2.ZNKQ.ZNKQInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15–J19: geofence clock-in from the home tile, and the screens under its "更多". */
public class ZNKQTest extends AppTest {
    /**
     * Latitude then longitude to six decimals, as the screen prints the fix 31.5755, 120.3570.
     */
    private static final String INSIDE = "31.575500,120.357000";   // address of a fix in 总部大楼
    /**
     * Milliseconds as a long; used to build dates relative to now.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Cast so tests can replace its mOkHttpClient field.
     */
    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The home screen of a registered user who allowed location. */
    private static MainActivity home(String[] user) throws Exception {
        register(user);
        // Both location permissions are granted before the home screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that the last one started. */
    private static Activity next(Activity from) {
        // Builds the class named in the started intent with that same intent, so extras reach the
        // new screen; if nothing was started, intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from);
    }

    /**
     * The clock-in screen opened from the home tile, with the user inside 总部大楼 and its calls
     * answered: a late area reply resets the screen's state and its areas.
     */
    private static Activity znkq(MainActivity home) throws Exception {
        Activity znkq = tap(home, R.id.ZNKQ_ll);
        // Puts the fix inside the area, which enables the sign button.
        fix(31.5755, 120.3570);
        waitFor(znkq.findViewById(R.id.sign_txt)::isEnabled);
        // Waiting for no running call lets the late area reply arrive; the idle then runs its
        // handling on the main thread, so the returned screen holds the reset state.
        waitFor(() -> app().mOkHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return znkq;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Watches the app's calls to the endpoint and keeps their bodies; reply null passes them on,
     * "" fails them as without a connection, other text is the server's answer.
     */
    private static List<String> intercept(String endpoint, String reply) {
        // Synchronized because the interceptor adds from OkHttp worker threads while the test
        // reads on its own thread.
        List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        // Each call wraps the current client, so interceptors stack until a test puts a saved
        // client back; calls already started keep the client they began with.
        app().mOkHttpClient = app().mOkHttpClient.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // Matching "/" + endpoint at the end of the path keeps "Attendance/UpLoadChkINF" from
            // catching ".../UpLoadChkINF_later", and the reverse.
            if (!request.url().encodedPath().endsWith("/" + endpoint)) {
                return chain.proceed(request);
            }
            Buffer body = new Buffer();
            // Only requests with a body are expected here; one without would throw on body().
            request.body().writeTo(body);
            bodies.add(body.readUtf8());
            if (reply == null) {
                return chain.proceed(request);
            } else if (reply.isEmpty()) {
                // An IOException from an interceptor fails the call as a network failure.
                throw new IOException("no connection");
            }
            // A 200 JSON response built without reaching the server.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), reply)).build();
        }).build();
        return bodies;
    }

    private static List<ZNKQInfo> queue() {
        String json = context().getSharedPreferences("ZNKQ", 0).getString("ZNKQInfos", "");
        // An absent key gives "" and so an empty list; otherwise Gson reads the stored list.
        return json.isEmpty() ? new ArrayList<ZNKQInfo>()
                : new Gson().<List<ZNKQInfo>>fromJson(json, new TypeToken<List<ZNKQInfo>>() {}.getType());
    }

    /**
     * A four-digit year and two-digit fields, matching the time the success toast appends.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    private static void assertAt(double lat, double lng, LatLng point) {
        // Equal within 1e-6 degrees.
        assertEquals(lat, point.latitude, 1e-6);
        assertEquals(lng, point.longitude, 1e-6);
    }

    @Test
    public void clockInInsideAnArea() throws Exception {
        Activity znkq = znkq(home(USER));
        View sign = znkq.findViewById(R.id.sign_txt);
        assertEquals("您已进入考勤区域", text(znkq, R.id.state_txt));
        assertEquals(INSIDE, text(znkq, R.id.address_txt));

        // Moves the fix north, out of the area, which must disable the button.
        fix(31.5900, 120.3570);
        waitFor(() -> !sign.isEnabled());
        assertEquals("您未进入考勤区域", text(znkq, R.id.state_txt));

        fix(31.5755, 120.3570);
        waitFor(sign::isEnabled);
        sign.performClick();
        waitFor(znkq::isFinishing);
        // The toast itself is the failure message if it does not match.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("打卡成功" + TIME));
    }

    @Test
    public void locationOffOffersSettingsOrGoesOn() throws Exception {
        MainActivity home = home(USER);
        // Both providers are disabled so location counts as off.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        home.findViewById(R.id.ZNKQ_ll).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("手机位置信息未开启，将导致定位可能不准，是否前往开启？", text(tip.getWindow().getDecorView(), R.id.txt));
        // Open leads to the system location settings and closes the tip.
        tip.findViewById(R.id.open_txt).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(tip.isShowing());

        // "don't ask again" ticked, then going on without location
        home.findViewById(R.id.ZNKQ_ll).performClick();
        tip = ShadowDialog.getLatestDialog();
        // Ticking the box then cancelling still opens the clock-in screen and saves "1" under
        // "location" in the "Check" preferences.
        tip.findViewById(R.id.checkbox).performClick();
        tip.findViewById(R.id.cancel_txt).performClick();
        assertEquals(ZNKQActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", context().getSharedPreferences("Check", 0).getString("location", ""));

        home.findViewById(R.id.ZNKQ_ll).performClick();
        assertEquals(ZNKQActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // No new dialog is shown: the latest is still the same object.
        assertTrue(tip == ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedClockInIsQueuedForAWeekAndSentNextTime() throws Exception {
        MainActivity home = home(USER);
        // Kept to restore the real path later.
        OkHttpClient direct = app().mOkHttpClient;
        Activity znkq = znkq(home);
        intercept("Attendance/UpLoadChkINF", "");
        znkq.findViewById(R.id.sign_txt).performClick();
        waitFor(znkq::isFinishing);
        // An upload with no connection still reports success; the record goes to the queue
        // instead.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("打卡成功" + TIME));
        List<ZNKQInfo> queued = queue();
        assertEquals(1, queued.size());
        assertEquals(INSIDE, queued.get(0).getAddress());

        // older ones in the queue: under seven days they go along, from seven days on they are dropped
        long now = System.currentTimeMillis();
        // One hour short of seven days old, so it must still be sent.
        queued.add(new ZNKQInfo("六天前", 31.5755, 120.357, new Date(now - 7 * 24 * HOUR + HOUR), "1"));
        // One hour past seven days, so it must be left out of the send.
        queued.add(new ZNKQInfo("七天前", 31.5755, 120.357, new Date(now - 7 * 24 * HOUR - HOUR), "1"));
        String stored = new Gson().toJson(queued);
        context().getSharedPreferences("ZNKQ", 0).edit().putString("ZNKQInfos", stored).commit();

        // still offline: sent again on opening, kept
        List<String> later = intercept("Attendance/UpLoadChkINF_later", "");
        tap(home, R.id.ZNKQ_ll);
        waitFor(() -> later.size() == 1);
        assertTrue(later.get(0).contains(INSIDE) && later.get(0).contains("六天前"));
        assertFalse(later.get(0).contains("七天前"));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored text is unchanged, so a failed resend neither drops the over-age entry nor
        // adds any.
        assertEquals(stored, context().getSharedPreferences("ZNKQ", 0).getString("ZNKQInfos", ""));

        // online again: sent and the queue empties
        app().mOkHttpClient = direct;
        List<String> sent = intercept("Attendance/UpLoadChkINF_later", null);
        Activity online = znkq(home);
        waitFor(() -> queue().isEmpty());
        // The whole queue goes out in one call to the later endpoint.
        assertEquals(1, sent.size());

        // a clock-in failing afterwards queues only itself, not the ones already sent
        intercept("Attendance/UpLoadChkINF", "");
        online.findViewById(R.id.sign_txt).performClick();
        waitFor(online::isFinishing);
        // Only the new failed clock-in is queued.
        assertEquals(1, queue().size());
    }

    @Test
    public void offlineUploadTimingOutQueuesNothingNew() throws Exception {
        MainActivity home = home(USER);
        String stored = new Gson().toJson(Collections.singletonList(
                new ZNKQInfo("昨天", 31.5755, 120.357, new Date(System.currentTimeMillis() - 24 * HOUR), "1")));
        context().getSharedPreferences("ZNKQ", 0).edit().putString("ZNKQInfos", stored).commit();
        // Completes by itself after 20 real seconds, so a stuck call cannot hang the run.
        CompletableFuture<Void> answer = new CompletableFuture<Void>().completeOnTimeout(null, 20, TimeUnit.SECONDS);
        app().mOkHttpClient = app().mOkHttpClient.newBuilder().addInterceptor(chain -> {
            answer.join();   // the server answers late
            return chain.proceed(chain.request());
        }).build();
        tap(home, R.id.ZNKQ_ll);
        // Sixteen seconds of looper time while the call is held; the screen gives up with the
        // failure toast and the queue keeps its one entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, context().getSharedPreferences("ZNKQ", 0).getString("ZNKQInfos", ""));
        // Releases the held call and waits for it, so it cannot end during a later test.
        answer.complete(null);
        waitFor(() -> app().mOkHttpClient.dispatcher().runningCallsCount() == 0);
    }

    /** The screens that follow the location start it again on each start, with one client. */
    @Test
    public void screensStartedAgainKeepOneLocationClient() throws Exception {
        MainActivity home = home(USER);
        home.findViewById(R.id.ZNKQ_ll).performClick();
        ActivityController<ZNKQActivity> znkq = open(home, ZNKQActivity.class);
        waitFor(() -> app().mOkHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        int listeners = gpsListeners();
        // A full stop and restart; the count must not grow, so a restarted screen does not add a
        // second listener.
        znkq.pause().stop().restart().resume();
        assertEquals(listeners, gpsListeners());

        Activity more = tap(znkq.get(), R.id.other_txt);
        more.findViewById(R.id.out_ll).performClick();
        ActivityController<OutKQActivity> out = open(more, OutKQActivity.class);
        listeners = gpsListeners();
        out.pause().stop().restart().resume();
        assertEquals(listeners, gpsListeners());
    }

    /**
     * hq spans latitude 31.5740 to 31.5770 and longitude 120.3550 to 120.3590.
     */
    @Test
    public void pointInPolygon() {
        // 总部大楼 and a quadrilateral whose corner was dragged out (not a rectangle)
        List<LatLng> hq = Arrays.asList(new LatLng(31.5770, 120.3550), new LatLng(31.5770, 120.3590),
                new LatLng(31.5740, 120.3590), new LatLng(31.5740, 120.3550));
        assertTrue(MainUtil.PtInPolygon(new LatLng(31.5755, 120.3570), hq));
        // North of the top edge.
        assertFalse(MainUtil.PtInPolygon(new LatLng(31.5780, 120.3570), hq));
        // East of the right edge.
        assertFalse(MainUtil.PtInPolygon(new LatLng(31.5755, 120.3600), hq));
        // hq with its first corner moved south-west to 31.5700, 120.3500.
        List<LatLng> dragged = Arrays.asList(new LatLng(31.5700, 120.3500), new LatLng(31.5740, 120.3590),
                new LatLng(31.5770, 120.3590), new LatLng(31.5770, 120.3550));
        // At latitude 31.5720 the dragged shape spans about 120.3514 to 120.3545, so 120.3540 is
        // inside.
        assertTrue(MainUtil.PtInPolygon(new LatLng(31.5720, 120.3540), dragged));
        // 120.3580 is east of that span, though inside the old rectangle's longitudes.
        assertFalse(MainUtil.PtInPolygon(new LatLng(31.5720, 120.3580), dragged));
        // Two vertices make no area, so nothing is inside.
        assertFalse(MainUtil.PtInPolygon(new LatLng(31.5755, 120.3570), hq.subList(0, 2)));
    }

    /** Drags the map's marker standing at the point by (dx, dy) pixels. */
    private static void drag(MapView map, LatLng at, float dx, float dy) {
        CameraPosition camera = map.getMap().getCameraPosition();
        // Width of the whole world in pixels at this zoom: 256 density-scaled pixels per tile,
        // doubled per zoom level.
        double size = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        // Longitude maps linearly: the degree offset from the camera centre over 360 times the
        // world width.
        float x = (float) (map.getWidth() / 2f + (at.longitude - camera.target.longitude) / 360 * size);
        // Latitude maps through Mercator; a point north of the centre has a larger value and so a
        // smaller y.
        float y = (float) (map.getHeight() / 2f + (mercator(camera.target.latitude) - mercator(at.latitude)) * size) - 1;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, move and up 100 ms apart make one drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Web Mercator y as a fraction of the world height; latitude 0 gives 0.
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Test
    public void adminAddsAnArea() throws Exception {
        MainActivity home = home(ADMIN);
        Activity more = tap(znkq(home), R.id.other_txt);
        // Shown to an admin; addAreaIsOnlyForAdmins expects INVISIBLE for a user.
        assertEquals(View.VISIBLE, more.findViewById(R.id.addarea_ll).getVisibility());
        Activity add = tap(more, R.id.addarea_ll);
        fix(31.5755, 120.3570);
        MapView map = add.findViewById(R.id.mapview);
        assertAt(31.5755, 120.3570, map.getMap().getCameraPosition().target);

        add.findViewById(R.id.search_ll).performClick();
        // The intent is peeked before next consumes it, so the result can be delivered for it.
        Intent searching = shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity search = next(add);
        ((EditText) search.findViewById(R.id.search_edt)).setText("鼋头渚");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) search.findViewById(R.id.lv)).performItemClick(0);
        assertEquals(100, shadowOf(search).getResultCode());
        // Result code 100 with the search screen's result intent moves the map to the first search
        // hit.
        shadowOf(add).receiveResult(searching, 100, shadowOf(search).getResultIntent());
        LatLng place = new LatLng(31.5237, 120.2267);
        assertAt(place.latitude, place.longitude, map.getMap().getCameraPosition().target);

        // a rectangle around the place; its south-west corner dragged further out
        add.findViewById(R.id.addarea_img).performClick();
        // Starts at the corner 0.0018 degrees south-west of the place and drags left and down,
        // further west and south.
        drag(map, new LatLng(place.latitude - 0.0018, place.longitude - 0.0018), -30, 30);

        add.findViewById(R.id.other_txt).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        // Confirming with no name only shows a toast.
        named.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("请设置区域名称", ShadowToast.getTextOfLatestToast());
        // Reopening shows the same dialog object, which is reused below.
        add.findViewById(R.id.other_txt).performClick();
        ((EditText) named.findViewById(R.id.title)).setText("湖边");
        named.findViewById(R.id.btn_comfirm).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // the screen opened anew loads it with the dragged corner
        ListView list = tap(tap(znkq(home), R.id.other_txt), R.id.area_ll).findViewById(R.id.lv);
        AreaInf added = (AreaInf) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("湖边", added.getName());
        // The corner now lies beyond 0.0019 degrees, past the 0.0018 where it began.
        assertTrue(Double.parseDouble(added.getLat1()) < place.latitude - 0.0019);
        assertTrue(Double.parseDouble(added.getLong1()) < place.longitude - 0.0019);
    }

    @Test
    public void failedPlaceSearchKeepsTheList() {
        SearchMapActivity search = Robolectric.buildActivity(SearchMapActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edt)).setText("鼋头渚");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.lv);
        int shown = list.getAdapter().getCount();
        // Called directly with a null result; the list keeps its count.
        search.onPoiSearched(null, 1804);   // as the search service answers without a network
        assertEquals(shown, list.getAdapter().getCount());
    }

    @Test
    public void addAreaIsOnlyForAdmins() throws Exception {
        Activity more = tap(znkq(home(USER)), R.id.other_txt);
        assertEquals(View.INVISIBLE, more.findViewById(R.id.addarea_ll).getVisibility());
    }

    @Test
    public void areaListDrawsAnArea() throws Exception {
        Activity areas = tap(tap(znkq(home(USER)), R.id.other_txt), R.id.area_ll);
        ListView list = areas.findViewById(R.id.lv);
        assertEquals("总部大楼", text(list.getAdapter().getView(0, null, list), R.id.companyname_txt));
        shadowOf(list).performItemClick(0);
        Activity area = next(areas);
        assertEquals(AreaActivity.class, area.getClass());
        // The title is the area name followed by "区域", and the map is centred on that area.
        assertEquals("总部大楼区域", text(area, R.id.title_txt));
        assertAt(31.5755, 120.3570, ((MapView) area.findViewById(R.id.map)).getMap().getCameraPosition().target);
    }

    @Test
    public void outOfOfficeClockIn() throws Exception {
        Activity out = tap(tap(znkq(home(USER)), R.id.other_txt), R.id.out_ll);
        OkHttpClient direct = app().mOkHttpClient;
        // A fix far from the area; this screen accepts it and prints it to six decimals.
        fix(31.2397, 121.4907);
        assertEquals("31.239700,121.490700", text(out, R.id.address_txt));

        // RC "R003" is a reply other than success: a failure toast and the screen stays open.
        intercept("Attendance/UpLoadChkINF", "{\"RC\":\"R003\",\"OBJ\":\"\"}");
        out.findViewById(R.id.sign_txt).performClick();
        waitFor(() -> "打卡失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(out.isFinishing());

        app().mOkHttpClient = direct;
        out.findViewById(R.id.sign_txt).performClick();
        waitFor(out::isFinishing);
        // With the real client the same button succeeds and closes the screen.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("打卡成功" + TIME));
    }

    @Test
    public void recordsListTodaysClockIns() throws Exception {
        MainActivity home = home(USER);
        Activity records = tap(tap(znkq(home), R.id.other_txt), R.id.record_ll);
        waitFor(() -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rows = records.findViewById(R.id.record_rv);
        // Today's rows before the new clock-in.
        int before = rows.getAdapter().getItemCount();

        Activity znkq = znkq(home);
        znkq.findViewById(R.id.sign_txt).performClick();
        waitFor(znkq::isFinishing);
        String answer = ShadowToast.getTextOfLatestToast();
        assertTrue(answer, answer.matches("打卡成功" + TIME));

        // Cleared so the wait below needs a fresh load toast rather than the earlier one.
        ShadowToast.reset();
        View pull = records.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 350}, {MotionEvent.ACTION_UP, 350}}) {
            // A pull down the refresh layout at x = 50, from y = 5 to 350.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
        }
        waitFor(() -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, rows.getAdapter().getItemCount());
        // Scrolled so the new row has a view holder to read.
        rows.scrollToPosition(before);
        shadowOf(Looper.getMainLooper()).idle();
        View last = rows.findViewHolderForAdapterPosition(before).itemView;
        assertEquals(INSIDE, text(last, R.id.address_txt));
        // The row's time equals the time in the success toast.
        assertEquals(answer.substring("打卡成功".length()), text(last, R.id.RTime_txt));
        assertEquals(View.GONE, records.findViewById(R.id.txt).getVisibility());
    }
}
