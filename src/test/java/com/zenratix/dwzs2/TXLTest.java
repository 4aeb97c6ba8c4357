/*
 * Drives the contacts screen as a registered user. It opens the screen from the home tile, types
 * search text and waits for the adapter to reach an expected row count. It then reads the rows,
 * the popup a row tap opens, and the SMS, call intents and toasts that follow, all through
 * Robolectric shadows. The helpers share the txl and rv fields that openContacts sets, so every
 * test calls openContacts first. One test feeds a non-success reply to the screen's private
 * handler by reflection.
 */
package com.zenratix.dwzs2;

import android.Manifest;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.android.internal.telephony.ISms;
import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.Settings.SIMCardInfo;
import com.zenratix.dwzs2.TXL.SendMessageActivity;
import com.zenratix.dwzs2.TXL.TXLActivity;
import com.zenratix.dwzs2.TXL.TXLAdapter;
import com.zenratix.dwzs2.TXL.UserInfo;
import com.zenratix.dwzs2.UtilAll.MainUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: contacts from the server's directory, indexed by pinyin initials; call or SMS a contact. */
public class TXLTest extends AppTest {

    /**
     * Set by openContacts and read by every helper below; null until it runs.
     */
    private TXLActivity txl;
    private RecyclerView rv;

    /** Home screen -> contacts tile, as a registered user. */
    private void openContacts() throws Exception {
        register(USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.TXL_ll).performClick();
        // The intent the home tile really started, extras included, so the contacts screen is
        // built as the app would build it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        txl = Robolectric.buildActivity(TXLActivity.class, intent).setup().get();
        rv = txl.findViewById(R.id.rv);
        // Drops anything the contacts screen started during setup, so the later null checks see
        // only intents from the taps that follow.
        shadowOf(txl).clearNextStartedActivities();
    }

    /** Types the search text and waits until the list shows the given number of contacts. */
    private void search(String text, int rows) throws Exception {
        ((EditText) txl.findViewById(R.id.searchEdittext)).setText(text);
        // The list fills asynchronously, so this polls the adapter count; the 50 ms idle then lets
        // the RecyclerView lay out the new rows before tests look up view holders.
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the row of the contact at the list position and returns the popup it opens. */
    private PopupWindow tapContact(int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so this relies on
        // search having idled the looper.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Read from the application shadow, which records the latest popup shown; the isShowing
        // check proves the tap opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static View option(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    /**
     * Reads a TextView by id inside the laid-out row at the position.
     */
    private String rowText(int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void searchedContactGetsAnSms() throws Exception {
        openContacts();
        // the device's SMS service, which dividing a message asks for its subscription
        ShadowServiceManager.setServiceAvailability("isms", true);
        // Only these two methods are overridden; ISms.Default answers the rest, and asBinder gives
        // the service manager a Binder to hand out.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public int getPreferredSmsSubscription() {
                return 1;
            }

            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        search("王", 1);
        // The row views by id as asserted: tvCity holds the name, tv_index the initial, tvBZName
        // the long number, tvPhone the short number.
        assertEquals("王磊", rowText(0, R.id.tvCity));
        assertEquals("W", rowText(0, R.id.tv_index));
        assertEquals("15000000003", rowText(0, R.id.tvBZName));
        assertEquals("6003", rowText(0, R.id.tvPhone));

        // toSms is kept so the same send screen can be built a second time below.
        option(tapContact(0), R.id.message_txt).performClick();
        Intent toSms = shadowOf(txl).getNextStartedActivity();
        SendMessageActivity sms = Robolectric.buildActivity(SendMessageActivity.class, toSms).setup().get();
        assertEquals("已选中王磊", ((TextView) sms.findViewById(R.id.usersno_txt)).getText().toString());
        ((EditText) sms.findViewById(R.id.title_edt)).setText("周会");
        // Text typed as the title reappears in the message wrapped in brackets: "周会" becomes
        // "[周会]".
        assertEquals("[周会]", ((EditText) sms.findViewById(R.id.message_edt)).getText().toString());
        sms.findViewById(R.id.send_txt).performClick();

        // The shadow of the default SmsManager records the last single-part send; the destination
        // is the long number, not the short one.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("15000000003", sent.getDestinationAddress());
        assertEquals("[周会]", sent.getText());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A successful send shows the toast and closes the send screen.
        assertTrue(sms.isFinishing());

        // a message longer than one SMS part goes out in parts
        sms = Robolectric.buildActivity(SendMessageActivity.class, toSms).setup().get();
        ((EditText) sms.findViewById(R.id.title_edt)).setText("周会".repeat(40));
        sms.findViewById(R.id.send_txt).performClick();
        // 40 repeats make 80 Chinese characters plus two brackets, 82 in all, more than the 70
        // that one UCS-2 SMS part carries, so the send is read back as multipart and the joined
        // parts must give the whole text.
        ShadowSmsManager.TextMultipartParams parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("15000000003", parts.getDestinationAddress());
        assertEquals("[" + "周会".repeat(40) + "]", String.join("", parts.getParts()));
    }

    @Test
    public void popupCallsLongOrShortNumberNeedsSimAndCancels() throws Exception {
        openContacts();
        // Granted so the call path runs; the denied case is not tested here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        search("王", 1);

        PopupWindow popup = tapContact(0);
        option(popup, R.id.call_l_txt).performClick();
        // The popup closes before the call is started.
        assertFalse(popup.isShowing());
        Intent call = shadowOf(txl).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:15000000003", call.getDataString());
        // A fresh popup for each tap; the short-number option dials 6003.
        option(tapContact(0), R.id.call_s_txt).performClick();
        assertEquals("tel:6003", shadowOf(txl).getNextStartedActivity().getDataString());

        popup = tapContact(0);
        option(popup, R.id.cancel_txt).performClick();
        assertFalse(popup.isShowing());
        // Cancel closes the popup and starts nothing.
        assertNull(shadowOf(txl).getNextStartedActivity());

        // With the SIM reported absent a call gives a toast instead of an intent.
        shadowOf(txl.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        option(tapContact(0), R.id.call_l_txt).performClick();
        assertEquals("请插入SIM卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(txl).getNextStartedActivity());

        // a contact without a short number offers no short call
        ((EditText) txl.findViewById(R.id.searchEdittext)).setText("");
        // search waits for a count, and "王" also showed one row, so the search box is cleared
        // first, which empties the list; otherwise the wait could end on the stale "王" row.
        search("陈晓", 1);
        assertEquals(View.GONE, option(tapContact(0), R.id.call_s_txt).getVisibility());
    }

    @Test
    public void listIsSortedUnderInitialsIndexedClearedAndEmptyOnNoMatch() throws Exception {
        openContacts();
        // the directory matches every name for a blank search text
        search(" ", 8);
        List<String> names = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        // Rows are created and bound straight through the adapter, so all eight are checked even
        // if fewer fit on screen.
        for (int i = 0; i < 8; i++) {
            RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tvCity)).getText().toString());
            TextView index = row.itemView.findViewById(R.id.tv_index);
            // A header shows only on the first contact of each initial; a hidden one is kept as ""
            // so the lists line up.
            headers.add(index.getVisibility() == View.VISIBLE ? index.getText().toString() : "");
        }
        // Initial groups come in order A, C, L, T, W, Z; 张伟, 赵敏 and 值班室 all fall under Z (zhang,
        // zhao, zhi), so only 张伟 shows the header.
        assertEquals(Arrays.asList("Alice Chen", "陈晓东", "李娜", "Tom", "王磊", "张伟", "赵敏", "值班室"), names);
        assertEquals(Arrays.asList("A", "C", "L", "T", "W", "Z", "", ""), headers);

        // touching the middle of the bar (A C L | T W Z) shows T and scrolls the list to Tom
        View bar = txl.findViewById(R.id.indexBar);
        long t = SystemClock.uptimeMillis();
        // The bar holds six letters; at y = h/2 + 1 the slot is (h/2 + 1) / (h/6) = 3 + 6/h, which
        // truncates to 3, the fourth letter T. Without the extra pixel the touch would sit on the
        // L/T boundary.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f + 1, 0));
        assertEquals("T", ((TextView) txl.findViewById(R.id.tvSideBarHint)).getText().toString());
        // The scroll is posted, so the looper runs before the position is read; 3 is Tom's place
        // in the list above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(3, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());

        ((EditText) txl.findViewById(R.id.searchEdittext)).setText("");
        // Checked without waiting: clearing empties the list at once.
        assertEquals(0, rv.getAdapter().getItemCount());
        search(" ", 8);
        // a long or a short number finds its contact too
        search("1370", 1);
        assertEquals("赵敏", rowText(0, R.id.tvCity));
        // Going from one row to none; "xyz" matches no name or number.
        search("xyz", 0);
        search("6003", 1);
        assertEquals("王磊", rowText(0, R.id.tvCity));
    }

    @Test
    public void initialIsPinyinLatinOrHash() {
        // Chinese names take their pinyin initial, Latin letters are upper-cased, and a digit or
        // an accented letter falls under "#".
        assertEquals("Z", new UserInfo("张伟", "", "").getTarget());
        assertEquals("A", new UserInfo("alice", "", "").getTarget());
        assertEquals("#", new UserInfo("1号楼", "", "").getTarget());
        assertEquals("#", new UserInfo("Émile", "", "").getTarget());
    }

    @Test
    public void simCardCountsWhenPresentEvenLocked() {
        TelephonyManager tm = context().getSystemService(TelephonyManager.class);
        // A locked SIM (PIN required) counts as present; an unknown state does not.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertTrue(MainUtil.hasSimCard(context()));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_UNKNOWN);
        assertFalse(MainUtil.hasSimCard(context()));
        // without a SIM there is no subscriber id and so no provider name
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(new SIMCardInfo(context()).getProvidersName());
    }

    /** Runs the main looper for a second, while replies may arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void laterTextOrClearingWinsOverPendingSearchAndFailedReplyEmptiesRows() throws Exception {
        openContacts();
        ((EditText) txl.findViewById(R.id.searchEdittext)).setText("王");
        ((EditText) txl.findViewById(R.id.searchEdittext)).setText("");
        // "王" is typed and cleared at once; after settling the list must still be empty, so a
        // reply to the abandoned search may not fill it.
        settle();
        assertEquals(0, rv.getAdapter().getItemCount());
        // Nine seconds of looper time run any delayed tasks the abandoned search left; none may
        // show the timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNotEquals("网络连接超时", ShadowToast.getTextOfLatestToast());

        // a reply other than success empties the rows shown, which a tap then cannot reach
        search("王", 1);
        // handler is private, so it is read by reflection and sent a what-1 message with RC "R002"
        // and a null OBJ, a reply other than success.
        Field handler = TXLActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(txl)).obtainMessage(1, "{\"RC\":\"R002\",\"OBJ\":null}").sendToTarget();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // After the reply no row remains at position 0.
        assertNull(rv.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void filterEmptiesRowsOnNoMatchAndThenFollowsTheScreensList() throws Exception {
        openContacts();
        search(" ", 8);
        TXLAdapter adapter = (TXLAdapter) rv.getAdapter();
        // The adapter's Filter runs asynchronously, hence the wait for the count.
        adapter.getFilter().filter("xyz");
        waitFor(() -> adapter.getItemCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Zero children shows the RecyclerView removed the old rows, not just the adapter count.
        assertEquals(0, rv.getChildCount());
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getItemCount() == 8);
        // After the filter was cleared a new search still fills the list, so the adapter follows
        // the screen's own list rather than the earlier filtered one.
        search("王", 1);
    }
}
