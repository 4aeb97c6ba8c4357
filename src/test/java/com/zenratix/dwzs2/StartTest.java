/*
 * Runs the launcher screen through setup and checks which screen it hands over to: login when no
 * user is registered, the home screen after register(USER). Both tests share launch() and compare
 * only the target class name.
 */
package com.zenratix.dwzs2;

import android.app.Activity;
import android.content.Intent;

import com.zenratix.dwzs2.Main.LoadingActivity;
import com.zenratix.dwzs2.Main.LoginActivity;
import com.zenratix.dwzs2.Main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher routes to login or home by the stored user. */
public class StartTest extends AppTest {

    private Intent launch() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A launcher that routed correctly closes itself, so one that stays open fails here before
        // its intent is read.
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void withoutStoredUserOpensLogin() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withStoredUserOpensMain() throws Exception {
        register(USER);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
