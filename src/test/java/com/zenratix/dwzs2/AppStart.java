/*
 * Starts a local backend on port 8825 and lets LoadingActivity run through setup. It then launches
 * whichever activity LoadingActivity requested and reports what that screen shows. The finally
 * block stops the server even if a step throws, so the port is free for the next run.
 */
package com.zenratix.dwzs2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenratix.dwzs2.Main.LoadingActivity;
import com.zenratix.dwzs2.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, with the backend replacement. It launches
 * LoadingActivity, follows the activity that it opens, prints that activity's name and the visible
 * texts of its screen, and saves a PNG of the screen to target/start/screen.png.
 * Not part of the test run: `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(8825);
        try {
            Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // LoadingActivity must have started an activity during setup; otherwise the intent is
            // null and the next line throws.
            Intent next = shadowOf(loading).getNextStartedActivity();
            // The class is loaded by name from the intent's component and built with that same
            // intent, so it receives the same extras.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Runs pending main-looper tasks, such as posted UI updates, before the screen is
            // read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("Started: " + screen.getClass().getName());
            View root = screen.getWindow().getDecorView().getRootView();
            printTexts(root);
            // Under the xhdpi qualifier one dp is two pixels, so the 360dp-wide screen gives a
            // bitmap 720 pixels wide.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode makes draw render real pixels into the bitmap.
            root.draw(new Canvas(bitmap));
            File out = new File("target/start/screen.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screen saved: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Views that are not VISIBLE are skipped together with their whole subtree. Empty
        // TextViews print nothing, and the tree is walked depth first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
