/*
 * Receives connectivity broadcasts, turns the current network into a NetUtil code and hands it to
 * the listener held in the static BaseActivity.evevt. Other actions are ignored, and nothing is
 * sent while no listener is set.
 */
package com.zenratix.dwzs2.UtilAll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化广播：算出当前网络类型，交给当前页面（BaseActivity.evevt）
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netWorkState = NetUtil.getNetWorkState(context);
            if (BaseActivity.evevt != null) {
                BaseActivity.evevt.onNetChange(netWorkState);
            }
        }
    }

    public interface NetEvevt {
        void onNetChange(int netMobile);
    }
}
