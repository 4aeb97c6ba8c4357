/*
 * Tests the notices feature at two levels. End to end: the home tile opens WebviewActivity on the
 * notices URL, the page served there is fetched with the app's client, and a call to the ApiJs
 * bridge's BackToAndroid finishes the screen. At adapter level: TZTGListViewAdapter rebinds a
 * recycled row to another notice, and a click writes the read state back into the MSG preferences.
 */
package com.zenratix.dwzs2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.dwzs.R;

import com.google.gson.Gson;
import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.TZTG.TZTGInfo;
import com.zenratix.dwzs2.TZTG.TZTGListViewAdapter;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.Web.ApiJs;
import com.zenratix.dwzs2.Web.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.Request;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
        // ShadowWebView loads no pages, so the HTML at that URL is fetched with the app's own
        // OkHttpClient to check its notices and the back call it contains.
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

    @Test
    public void recycledNoticeRowShowsAndMarksItsOwnNotice() {
        // Both notices are stored with state 0, and then only the in-memory second notice is set
        // to 1, so the stored list and the adapter's list differ.
        List<TZTGInfo> list = Arrays.asList(new TZTGInfo("1", "通知一", "内容一", "20260101", "", "", "", "", "0"),
                new TZTGInfo("2", "通知二", "内容二", "20260202", "", "", "", "", "0"));
        SharedPreferences prefs = context().getSharedPreferences("MSG", 0);
        prefs.edit().putString("MSG_SP", new Gson().toJson(list)).commit();
        list.get(1).setNOTICESTATE("1");
        TZTGListViewAdapter adapter = new TZTGListViewAdapter(context(), list, prefs);
        ListView parent = new ListView(context());
        View row = adapter.getView(0, null, parent);
        // Passing the first row as convertView must give back that same view, rebound to position
        // 1.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("通知二", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
        // The yyyyMMdd date is shown with dashes, and the marker is invisible for this notice,
        // whose state is 1.
        assertEquals("2026-02-02", ((TextView) row.findViewById(R.id.time_txt)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.textView).getVisibility());
        row.findViewById(R.id.item_ll).performClick();
        // After the click the stored list has the second notice at 1 and the first still at 0, so
        // the recycled row acted on its own notice, not on the one first bound to it.
        assertTrue(prefs.getString("MSG_SP", "").matches(".*\"NId\":\"1\".*\"NOTICESTATE\":\"0\".*\"NId\":\"2\".*\"NOTICESTATE\":\"1\".*"));
    }
}
