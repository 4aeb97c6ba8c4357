package com.zenratix.dwzs2;

import android.content.Intent;
import android.webkit.WebView;

import app.dwzs.R;

import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.Web.ApiJs;
import com.zenratix.dwzs2.Web.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the notices tile shows the server's notices page, whose back link closes the screen. */
public class NoticesTest extends AppTest {

    @Test
    public void noticesPageIsShownAndClosesThroughApiJs() throws Exception {
        register(USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.TZTG_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebviewActivity notices = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        ShadowWebView web = shadowOf((WebView) notices.findViewById(R.id.webview));
        assertEquals("http://api.server.example:8825/Web/Notice", web.getLastLoadedUrl());
        MyApplication app = (MyApplication) notices.getApplication();
        try (Response page = app.mOkHttpClient.newCall(new Request.Builder().url(web.getLastLoadedUrl()).build()).execute()) {
            assertEquals(200, page.code());
            String html = page.body().string();
            assertTrue(html.contains("年度安全检查通知"));
            assertTrue(html.contains("Holiday duty roster"));
            assertTrue(html.contains("ApiJs.BackToAndroid()"));
        }

        assertFalse(notices.isFinishing());
        ((ApiJs) web.getJavascriptInterface("ApiJs")).BackToAndroid();
        assertTrue(notices.isFinishing());
    }
}
