/*
 * Drives LoginActivity under Robolectric through its privacy dialog, its registration form and its
 * policy links, and calls the static phone and name validators directly. Before each test,
 * openLogin grants the phone-state permission, builds a fresh LoginActivity and keeps the dialog
 * it shows during setup. submit sets the checkbox, fills both fields and taps the register button.
 * startedBy reads which screen an activity launched next. Results are read from toasts, the latest
 * dialog, started intents and the user preferences.
 */
package com.zenratix.dwzs2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dwzs.R;

import com.zenratix.dwzs2.Main.LoginActivity;
import com.zenratix.dwzs2.Main.MainActivity;
import com.zenratix.dwzs2.Main.PrivacyPolicyActivity;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 registration and J3 privacy policy, through LoginActivity. */
public class LoginTest extends AppTest {
    private LoginActivity login;
    /**
     * The dialog shown while LoginActivity is set up, captured at once so that later dialogs, such
     * as the progress dialog, do not take its place as the latest.
     */
    private Dialog privacy;

    @Before
    public void openLogin() {
        // Granted before the activity is built, because setup runs onCreate through onResume in
        // one go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        privacy = ShadowDialog.getLatestDialog();
    }

    /**
     * The click comes after all three values are set, so the register handler reads them as given;
     * ticked false leaves the policy unaccepted.
     */
    private void submit(boolean ticked, String phone, String name) {
        ((CheckBox) login.findViewById(R.id.cb_PrivacyPolicy)).setChecked(ticked);
        ((EditText) login.findViewById(R.id.phoneEdt)).setText(phone);
        ((EditText) login.findViewById(R.id.nameEdt)).setText(name);
        login.findViewById(R.id.regBtn).performClick();
    }

    private String startedBy(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so each call sees the next launch
        // in order, and it is null when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void knownUserRegistersAndSeesHomeWithName() throws Exception {
        // The privacy dialog is accepted before the form is used.
        privacy.findViewById(R.id.tv_agree).performClick();
        submit(true, USER[1], USER[0]);
        // The reply arrives asynchronously, so waitFor polls until the success toast shows instead
        // of asserting at once.
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The started intent is replayed into a real MainActivity to check that the home screen
        // shows USER's first entry as the name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(USER[0], ((TextView) main.findViewById(R.id.username_txt)).getText().toString());
    }

    @Test
    public void refusedEntriesSendNothingAndUnknownUserFails() throws Exception {
        // Each row holds the checkbox flag (empty means unticked), the phone, the name and the
        // expected toast; 12800000000 is refused because its second digit is 2.
        String[][] cases = {
                {"", USER[1], USER[0], "请同意隐私政策！"},
                {"y", "12800000000", USER[0], "请输入正确的手机号码"},
                {"y", USER[1], "", "姓名不能空，限中文、英文名字"},
                {"y", USER[1], "李娜!", "姓名含有特殊字符，限中文、英文名字"}};
        for (String[] c : cases) {
            submit(!c[0].isEmpty(), c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // No progress dialog means that no request was sent for that entry.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgersssDialog);
        }
        // A well-formed phone and name that the server does not know: validation passes and the
        // progress dialog appears, but the login fails.
        submit(true, "13700000009", "赵六");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgersssDialog);
        waitFor(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login stores no user record and starts no screen.
        assertEquals("", userPrefs().getString("UserInf", ""));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneAndNameRules() {
        // Accepted numbers have eleven digits and begin with 13, 18, 16 or 19.
        assertTrue(LoginActivity.isMobileNO("13800000000"));
        assertTrue(LoginActivity.isMobileNO("18999999999"));
        assertTrue(LoginActivity.isMobileNO("16800000000"));
        assertTrue(LoginActivity.isMobileNO("19900000000"));
        // Refused: second digit 2, ten digits, twelve digits, and a letter in the last place.
        assertFalse(LoginActivity.isMobileNO("12800000000"));
        assertFalse(LoginActivity.isMobileNO("1380000000"));
        assertFalse(LoginActivity.isMobileNO("138000000001"));
        assertFalse(LoginActivity.isMobileNO("1380000000a"));
        // Chinese characters, letters, digits and an underscore pass, and so does the empty
        // string; the form refuses an empty name with its own message.
        assertTrue(LoginActivity.isRegistName("张伟"));
        assertTrue(LoginActivity.isRegistName("Tom_2"));
        assertTrue(LoginActivity.isRegistName(""));
        // Refused: a space, a hyphen, and a character outside the Basic Multilingual Plane, which
        // Java stores as two surrogate chars.
        assertFalse(LoginActivity.isRegistName("Tom Li"));
        assertFalse(LoginActivity.isRegistName("张-伟"));
        assertFalse(LoginActivity.isRegistName("𠀀"));
    }

    @Test
    public void privacyPolicyOpensFromLinksAndDialog() {
        // Both the register link and the policy link start PrivacyPolicyActivity; startedBy
        // consumes each intent, so the next check sees a fresh one.
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), startedBy(login));
        login.findViewById(R.id.tv_PrivacyPolicy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), startedBy(login));
        TextView content = privacy.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The dialog text is a Spanned whose first ClickableSpan covers the policy title; calling
        // its onClick runs the same code as tapping that text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertEquals(PrivacyPolicyActivity.class.getName(), startedBy(login));

        // Agreeing closes the dialog and leaves the login screen open.
        privacy.findViewById(R.id.tv_agree).performClick();
        assertFalse(privacy.isShowing());
        assertFalse(login.isFinishing());
        // A second LoginActivity is built to get a dialog that is still showing; tapping cancel
        // there finishes that activity.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(second.isFinishing());

        // The home screen's side button also opens the policy, and the policy text mentions device
        // information.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_btn5).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), startedBy(main));
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.policy_txt)).getText().toString().contains("设备信息"));
    }
}
