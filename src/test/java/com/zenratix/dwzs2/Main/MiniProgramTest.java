/*
 * Checks the to-do tile on MainActivity. The tile queries the mini-program's version, downloads
 * the .wgt package while the progress bar shows, stores the new version in the user preferences
 * and opens the mini-program, which MainActivity records in mUniMPCaches under its id. home
 * registers USER, grants storage permissions, builds MainActivity and keeps its progress bar. Each
 * test rebuilds the app's OkHttpClient with an interceptor, which either logs the requests or
 * answers with a refusal.
 */
package com.zenratix.dwzs2.Main;

import android.Manifest;
import android.view.View;

import app.dwzs.R;

import com.zenratix.dwzs2.AppTest;
import com.zenratix.dwzs2.UtilAll.MyApplication;

import io.dcloud.feature.sdk.Interface.IUniMP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20: the to-do mini-program tile. In this package to see the app's record of the opened
 * mini-programs (MainActivity.mUniMPCaches); the host stand-in shows nothing itself.
 */
public class MiniProgramTest extends AppTest {
    /**
     * The package URL; the interceptor matches it exactly to note whether the progress bar was
     * visible while it was requested.
     */
    private static final String WGT = "http://api.server.example:8825/Uni/__UNI__TODO.wgt";

    private MainActivity main;
    private View bar;

    private MainActivity home() throws Exception {
        register(USER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bar = main.findViewById(R.id.roundProgressBar);
        return main;
    }

    @Test
    public void newerVersionIsDownloadedOnceThenOpened() throws Exception {
        home();
        // the requests the app makes, the .wgt marked with whether the progress bar showed meanwhile
        List<String> requests = new CopyOnWriteArrayList<>();
        MyApplication app = (MyApplication) main.getApplication();
        // newBuilder keeps the app client's settings and adds one interceptor; the app's field is
        // reassigned so that the tile's requests pass through it.
        app.mOkHttpClient = app.mOkHttpClient.newBuilder().addInterceptor(chain -> {
            String url = chain.request().url().toString();
            // The interceptor runs on OkHttp's threads, so the bar's visibility is read at the
            // moment the package is requested.
            requests.add(url.equals(WGT) && bar.getVisibility() == View.VISIBLE ? url + " shown" : url);
            return chain.proceed(chain.request());
        }).build();
        assertEquals(View.GONE, bar.getVisibility());

        main.findViewById(R.id.DB_LL).performClick();
        // Uni_VersionCode becoming 2 shows that the download finished and the new version was
        // stored.
        waitFor(() -> userPrefs().getInt("Uni_VersionCode", 0) == 2);
        assertTrue(requests.contains(WGT + " shown"));
        assertEquals(View.GONE, bar.getVisibility());
        IUniMP first = main.mUniMPCaches.get("__UNI__TODO");
        assertTrue(first.isRuning());

        requests.clear();
        main.findViewById(R.id.DB_LL).performClick();
        // Tapping again reopens the mini-program, so the cache holds a new IUniMP; polling for a
        // different reference waits for the reopen to finish.
        waitFor(() -> main.mUniMPCaches.get("__UNI__TODO") != first);
        assertTrue(main.mUniMPCaches.get("__UNI__TODO").isRuning());
        // Only the version query is sent: with version 2 stored, the package is not downloaded
        // again.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).endsWith("Api/Update/GetUpdateInfo"));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void refusedVersionQueryIsToldAndNothingOpens() throws Exception {
        home();
        MyApplication app = (MyApplication) main.getApplication();
        // Every request gets a 200 reply with RC R004 and ROBJ null, and the app treats that as a
        // failed version query.
        app.mOkHttpClient = app.mOkHttpClient.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"RC\":\"R004\",\"ROBJ\":null}"))
                .build()).build();

        main.findViewById(R.id.DB_LL).performClick();
        waitFor(() -> "获取版本号失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, bar.getVisibility());
        // After the refusal no version is stored and no mini-program is opened.
        assertFalse(userPrefs().contains("Uni_VersionCode"));
        assertTrue(main.mUniMPCaches.isEmpty());
    }
}
