package com.zenratix.dwzs2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Every screen of the manifest starts for a stored user without a missing view or resource; the
 * three that are only opened with their caller's extras start in the job tests.
 */
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenStarts() throws Exception {
        context().getSharedPreferences("User", 0).edit()
                .putString("UserInf", "{\"UserName\":\"张伟\",\"UserCode\":\"1001\",\"Oauth\":\"D\"}").commit();
        PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES);
        List<String> failed = new ArrayList<>();
        List<String> needExtras = Arrays.asList("com.zenratix.dwzs2.GZRZ.RZDetialActivity",
                "com.zenratix.dwzs2.QD.TeamRecordActivity", "com.zenratix.dwzs2.ZNKQ.AreaActivity");
        for (ActivityInfo activity : info.activities) {
            if (needExtras.contains(activity.name)) {
                continue;
            }
            try {
                Robolectric.buildActivity(Class.forName(activity.name).asSubclass(Activity.class)).setup();
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(activity.name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
