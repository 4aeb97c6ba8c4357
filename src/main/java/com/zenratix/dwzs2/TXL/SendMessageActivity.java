/*
 * Lets the user write an SMS to one contact whose number and name arrive as intent extras, and
 * sends it through the default SmsManager. onCreate builds the title fragment, finds the views,
 * attaches the title watcher and then the click and touch listeners, in that order. onStart copies
 * the extras into phonenumber and targetname each time the activity becomes visible. A tap on the
 * send view checks for a SIM card and for four non-empty fields, then sends, shows a toast and
 * closes. Touch dispatch hides the soft keyboard when a press lands outside the focused input.
 */
package com.zenratix.dwzs2.TXL;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.util.ArrayList;

public class SendMessageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private SmsManager smsManager;
    private EditText message_edt, title_edt;
    private TextView send_txt;
    private MyApplication myApplication;
    private TextView  usersno_txt;
    private LinearLayout userselect_ll;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    private String[] titleright_txt = {};
    /**
     * Both are replaced in onStart by the intent extras, and onClick sends only when both are
     * non-empty.
     */
    private String phonenumber="",targetname="";
    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // titleright_txt is an empty array, so the title bar is given no right-hand entries.
        titleFragment = TitleFragment.newInstance("编辑短信", false,
                titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        initTitle();
        initViews();
        // setEditText must run after initViews, because it registers the watcher on title_edt,
        // which initViews looks up.
        setEditText();
        setlisteners();
    }

    private void initViews() {
        smsManager = SmsManager.getDefault();
        userselect_ll = findViewById(R.id.userselect_ll);
        usersno_txt = findViewById(R.id.usersno_txt);
        message_edt = findViewById(R.id.message_edt);
        title_edt = findViewById(R.id.title_edt);
        send_txt = findViewById(R.id.send_txt);

    }
    private void setlisteners(){
        userselect_ll.setOnClickListener(this);
        userselect_ll.setOnTouchListener(this);
        send_txt.setOnClickListener(this);
        send_txt.setOnTouchListener(this);
    }
    private void setEditText(){
        title_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty title only sets the message hint and leaves the body alone. A non-empty
                // title replaces the whole body: typing the title "abc" sets the message to
                // "[abc]", and any text typed there before is replaced.
                if(title_edt.getText().toString().equals("")){
                    message_edt.setHint("[标题]");
                }else {
                    message_edt.setText("[" + title_edt.getText().toString() + "]");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // These are read in onStart rather than onCreate, so they are read again each time the
        // activity returns to the foreground.
        phonenumber = intent.getStringExtra("phonenumber");
        targetname = intent.getStringExtra("targetname");
        usersno_txt.setText("已选中"+targetname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send_txt:
                // trim makes whitespace-only input count as empty in the check below.
                String Message = "" + message_edt.getText().toString().trim();
                String title = "" + title_edt.getText().toString().trim();
                // The SIM check comes first, so without a card only that toast is shown, whatever
                // the fields hold.
                if(MainUtil.hasSimCard(this)) {
                    // The title must be non-empty as well, although only the message body is sent.
                    if (Message.equals("")|| title.equals("") ||phonenumber.equals("") ||targetname.equals("")){
                        MyToast.show(this,"请填写完整内容");
                    }else {
                        // The success toast and finish() follow as soon as the send call returns.
                        // No sent or delivery result is waited for.
                        PendingIntent sentPI = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                        // A message longer than one SMS part goes out in parts.
                        ArrayList<String> parts = smsManager.divideMessage(Message);
                        // One part goes through sendTextMessage with sentPI as its sent intent.
                        // Several parts go through the multipart call, with no sent or delivery
                        // intents.
                        if (parts.size() > 1) {
                            smsManager.sendMultipartTextMessage(phonenumber, null, parts, null, null);
                        } else {
                            smsManager.sendTextMessage(phonenumber, null, Message, sentPI, null);
                        }
                        MyToast.show(this,"发送成功");
                        finish();
                    }
                }else {
                    MyToast.show(this,"请插入SIM卡");
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonUtil.Touch(v,event);
        // Returning false lets the click listener still receive the tap after ButtonUtil.Touch has
        // seen the event.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press first hides the keyboard when MainUtil.isShouldHideInput approves for the
        // focused view, and then dispatches normally. Other actions go straight to the window, and
        // fall back to onTouchEvent when no view consumes them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (MainUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
