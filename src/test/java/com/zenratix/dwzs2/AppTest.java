package com.zenratix.dwzs2;

import android.content.Context;
import android.os.Looper;

import com.zenratix.dwzs2.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.net.BindException;
import java.util.function.BooleanSupplier;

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

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }
}
