/*
 * Robolectric tests of the application object that the manifest builds, reached through app().
 * They check what it sets up at start, and the message codes the HTTP helper posts to a Handler
 * for a success, an unknown token and a failed connection. They also check that a cookie outlives
 * the store object that saved it, and that areas and notices written to the phone read back, with
 * notices sorted.
 */
package com.zenratix.dwzs2;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.Settings.NoticeInf;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The application object, the HTTP helper's message codes, the cookie store and the stored areas and notices. */
public class BaseTest extends AppTest {

    /**
     * Robolectric creates the application class the manifest names, so this cast holds only while
     * the manifest names MyApplication.
     */
    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationFromManifestStartsWhole() {
        MyApplication app = app();
        assertNotNull(app.mOkHttpClient);
        assertNotNull(app.mUser);
        // the last step of onCreate
        assertNotNull(context().getSystemService(NotificationManager.class).getNotificationChannel("12345"));
    }

    @Test
    public void httpHelperReportsByMessageCode() throws Exception {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Code 5 messages are not collected, so that each wait below sees one collected
                // message per helper call, as the test expects.
                if (msg.what != 5) {
                    // A copy is kept because the Looper recycles a Message once handleMessage
                    // returns, which would clear its what and obj.
                    got.add(Message.obtain(msg));
                }
            }
        };
        String api = app().BaseUrl;
        // The caller's code (1) comes back as what on success, with the reply body in obj.
        OkhttpUtil.httpPost(api + "User/RegUser", "{\"req\":\"13700000009\",\"req1\":\"赵六\",\"req2\":\"{}\"}", 1, handler, app().mOkHttpClient, null, "");
        waitFor(() -> got.size() == 1);
        assertEquals(1, got.get(0).what);
        assertTrue(got.get(0).obj.toString().contains("\"RC\":\"R004\""));
        // The last argument carries the token; with "unknown" the helper reports 401 instead of
        // the caller's code 3.
        OkhttpUtil.httpGet(api + "User/GetUserInfo", 3, handler, app().mOkHttpClient, null, "unknown");
        waitFor(() -> got.size() == 2);
        assertEquals(401, got.get(1).what);
        // A local address that the test expects to fail to connect; the helper then reports code
        // 6.
        OkhttpUtil.httpGet("http://127.0.0.1:9/Api/User/GetUserInfo", 3, handler, app().mOkHttpClient, null, "");
        waitFor(() -> got.size() == 3);
        assertEquals(6, got.get(2).what);
    }

    @Test
    public void cookieKeptAcrossNewStore() {
        HttpUrl url = HttpUrl.get("http://api.server.example:8825/Api/token");
        Cookie cookie = new Cookie.Builder().name("sid").value("42").domain("api.server.example").path("/")
                .expiresAt(System.currentTimeMillis() + 3600000).build();
        // The cookie is saved through one store object and read through a new one, so it has to
        // outlive the object that saved it.
        new PersistentCookieStore(context()).add(url, cookie);
        List<Cookie> read = new PersistentCookieStore(context()).get(url);
        assertEquals(1, read.size());
        assertEquals("42", read.get(0).value());
        // A different host gets no cookies from the same storage.
        assertTrue(new PersistentCookieStore(context()).get(HttpUrl.get("http://qr.example:8825/")).isEmpty());
    }

    @Test
    public void areasAndNoticesRoundTrip() {
        MyApplication app = app();
        app.WriteArea2Phone(Arrays.asList(
                new AreaInf("1", "总部大楼", "31.57", "120.35", "31.57", "120.36", "31.58", "120.36", "31.58", "120.35"),
                new AreaInf("2", "东区仓库", "31.56", "120.35", "31.56", "120.36", "31.57", "120.36", "31.57", "120.35")));
        // Clearing the in-memory list first makes the checks below see only what ReadAreaINF loads
        // back.
        app.mAreaArr.clear();
        app.ReadAreaINF();
        assertEquals(2, app.mAreaArr.size());
        assertEquals("东区仓库", app.mAreaArr.get(1).getName());
        assertEquals("120.36", app.mAreaArr.get(1).getLong2());

        // Five notices in mixed date order, of types 0 and 1, so the sort and the per-type picks
        // below can be traced.
        app.WriteNoticeToPhone(Arrays.asList(notice("a", "0", "2024-03-01 09:00:00"),
                notice("b", "1", "2024-03-05 15:30:00"), notice("c", "0", "2024-03-03 08:00:00"),
                notice("d", "1", "2024-02-01 10:00:00"), notice("e", "0", "2024-03-03 12:00:00")));
        app.ReadNoticeInf();
        StringBuilder order = new StringBuilder();
        for (NoticeInf n : app.mNoticeArr) {
            order.append(n.NID);
        }
        // Read back newest first by NDate: b (03-05), e (03-03 12:00), c (03-03 08:00), a (03-01),
        // d (02-01).
        assertEquals("becad", order.toString());
        // mAID ends as the newest type-0 notice (e, ahead of c and a) and mTID as the newest
        // type-1 notice (b, ahead of d).
        assertEquals("e", app.mAID);
        assertEquals("b", app.mTID);
        assertEquals("0", app.mPID);
    }

    /**
     * Builds a notice with only id, type and date set.
     */
    private static NoticeInf notice(String id, String type, String date) {
        NoticeInf n = new NoticeInf();
        n.NID = id;
        n.NType = type;
        n.NDate = date;
        return n;
    }
}
