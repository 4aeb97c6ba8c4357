/*
 * Shows the stored user's name, team and phone number. The data is a JSON string kept under
 * "UserInf" in the private "User" preferences and parsed with the application's shared Gson
 * instance. onCreate finds the views and wires the back button, which finishes the activity,
 * before init fills the text views. So init relies on findViews having run first.
 */
package com.zenratix.dwzs2.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.MyApplication;

public class SettingActivity extends BaseActivity {
    private TextView tvName;
    private TextView tvTeam;
    private TextView tvTel;
    private ImageView backBtn;

    private SharedPreferences user_sp;

    private MyApplication myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Although this runs after super.onCreate, it still comes before setContentView, which is
        // when Android requires window features to be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        //使状态栏透明化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        myApp = (MyApplication)getApplication();

        findViews();
        setListener();
        init();
    }

    private void init() {
        user_sp = getSharedPreferences("User", MODE_PRIVATE);

        // An empty string is returned when nothing is stored. Gson parses empty input to null, so
        // the check below leaves the three fields blank in that case.
        String userjson = user_sp.getString("UserInf", "");
        Log.e("userinf","---"+userjson+"---");
        UserInf userInf = myApp.mGson.fromJson(userjson, UserInf.class);
        if(userInf != null) {
            tvName.setText(userInf.getUserName());
            tvTeam.setText(userInf.getServerName());
            tvTel.setText(userInf.getTel());
        }
    }

    private void findViews(){
        tvName = (TextView) findViewById(R.id.textView0);
        tvTeam = (TextView) findViewById(R.id.textView1);
        tvTel = (TextView) findViewById(R.id.textView2);
        backBtn=(ImageView)findViewById(R.id.backbtn);
    }
    private void setListener(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
