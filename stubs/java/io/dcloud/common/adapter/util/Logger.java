// Stand-in for the uni-app mini-program host's (io.dcloud) logger.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "UniMP";

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }
}
