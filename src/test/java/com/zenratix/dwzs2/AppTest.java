package com.zenratix.dwzs2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dwzs.R;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zenratix.dwzs2.Main.LoginActivity;

import com.zenratix.dwzs2.server.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: Robolectric with the backend replacement on 127.0.0.1:8825 (the hosts
 * file of the build maps the app's server names there), shared by all tests of a run.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        synchronized (AppTest.class) {
            if (server == null) {
                try {
                    server = BackendServer.start(8825);
                } catch (BindException e) {
                    // already started by the tests of another Robolectric sandbox in this JVM
                }
            }
        }
    }

    /**
     * Each test has its own application and folders, but Glide and FileProvider keep what they
     * made for the first one in static fields.
     */
    @Before
    public void forgetLibraryState() throws Exception {
        Glide.tearDown();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The test users of the backend's organisation file (name, phone). */
    protected static final String[] ADMIN = {"张伟", "13800000001"};
    protected static final String[] USER = {"李娜", "13900000002"};

    protected static SharedPreferences userPrefs() {
        return context().getSharedPreferences("User", 0);
    }

    /**
     * Registers this device for the user through LoginActivity, as a person does: the privacy
     * dialog agreed, the box ticked, phone and name typed, "注册" tapped; returns when the app has
     * stored the user and the token.
     */
    protected static Activity register(String[] user) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_PrivacyPolicy)).setChecked(true);
        ((EditText) login.findViewById(R.id.phoneEdt)).setText(user[1]);
        ((EditText) login.findViewById(R.id.nameEdt)).setText(user[0]);
        login.findViewById(R.id.regBtn).performClick();
        waitFor(() -> !userPrefs().getString("access_token", "").isEmpty());
        return login;
    }

    /** Starts the activity that `from` asked for, which must be a `type`. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A fix from the GPS provider, a few seconds after the last one. */
    protected static void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The location listeners registered with the GPS provider (one per running client). */
    protected static int gpsListeners() {
        return shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached in 20 s", condition.getAsBoolean());
    }
}
