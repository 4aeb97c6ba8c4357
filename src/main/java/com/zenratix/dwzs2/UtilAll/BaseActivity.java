/*
 * Base for the app's screens: it locks portrait orientation, tracks the network type and registers
 * a receiver that closes the screen on a broadcast. onCreate stores the activity in the static
 * evevt, reads the current network type and registers MyBaseActiviy_Broad; onDestroy clears evevt
 * only if it still points at this activity, then unregisters the receiver. onStart pads the
 * back_ll view down by the status bar height, so each subclass layout must contain a LinearLayout
 * with that id.
 */
package com.zenratix.dwzs2.UtilAll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.dwzs.R;

import com.zenratix.dwzs2.Main.LoginActivity;

public class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.NetEvevt {
    public int statusBarHeight = 0;
    private int netMobile;
    /**
     * Static, so it holds whichever instance ran onCreate last.
     */
    public static NetBroadcastReceiver.NetEvevt evevt;

    private MyBaseActiviy_Broad oBaseActiviy_Broad;
    private LinearLayout back_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        evevt = this;

        inspectNet();
        oBaseActiviy_Broad = new MyBaseActiviy_Broad();
        IntentFilter intentFilter = new IntentFilter("com.zenratix.znjx.UtilAll.BaseActivity");
        registerReceiver(oBaseActiviy_Broad, intentFilter);
    }

    /**
     * 检查网络状态
     */
    public boolean inspectNet() {
        this.netMobile = NetUtil.getNetWorkState(this);
        return isNetConnect();
    }

    /**
     * 网络变化之后的类型
     */
    @Override
    public void onNetChange(int netMobile) {
        this.netMobile = netMobile;
        isNetConnect();
    }

    /**
     * 判断有无网络
     */
    public boolean isNetConnect() {
        // Wi-Fi and mobile count as connected; NONE and any other value count as not connected.
        if (netMobile == NetUtil.NETWORK_WIFI) {
            return true;
        } else if (netMobile == NetUtil.NETWORK_MOBILE) {
            return true;
        } else if (netMobile == NetUtil.NETWORK_NONE) {
            return false;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer activity's registration when an older one is destroyed after it.
        if (evevt == this) evevt = null;
        unregisterReceiver(oBaseActiviy_Broad);
    }

    @Override
    protected void onStart() {
        super.onStart();
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero id means the dimension was not found, so the padding stays 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_ll.setPadding(0, statusBarHeight, 0, 0);
    }

    public void showToast(String msg) {
        MyToast.show(this, msg);
    }

    public class MyBaseActiviy_Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // closeAll 1 finishes this screen and 2 also opens the login screen; 0 or a missing
            // extra does nothing. Each live instance registered its own receiver, so one broadcast
            // reaches all of them.
            int oReceiverInt = intent.getIntExtra("closeAll", 0);
            if (oReceiverInt == 1) {
                BaseActivity.this.finish();
            } else if (oReceiverInt == 2) {
                BaseActivity.this.finish();
                Intent intent_login = new Intent(BaseActivity.this, LoginActivity.class);
                startActivity(intent_login);
            }
        }
    }
}
