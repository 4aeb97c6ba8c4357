/*
 * Decides the first screen at app start: if the private "User" preferences hold a non-empty
 * "UserInf" value it opens MainActivity, otherwise LoginActivity, and then it finishes itself so
 * Back does not return to this blank routing screen.
 */
package com.zenratix.dwzs2.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.MyApplication;

public class LoadingActivity extends AppCompatActivity {

    private Context context;
    private MyApplication myApplication;
    private SharedPreferences user_sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApplication = (MyApplication)getApplication();

        setContentView(R.layout.activity_loading);

        context = this;

        user_sp = getSharedPreferences("User",MODE_PRIVATE);
        // A missing key yields the empty default, so only a record saved by a successful
        // LoginActivity reply takes the MainActivity branch.
        String userInfo = user_sp.getString("UserInf","");
        if(userInfo != null && !userInfo.equals("")) {
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
        }else{
            Intent intent1 = new Intent(this, LoginActivity.class);
            startActivity(intent1);
        }
        // 销毁当前activity
        finish();
    }

}
