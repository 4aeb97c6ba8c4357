// Stand-in for the OAID SDK (com.bun.miitmdid): the device-ID service of the phone makers.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * This host has no vendor OAID service, so the answer is always "not supported" and the caller
 * takes its own fallback. The answer is given at once through the listener.
 */
public class MdidSdkHelper {
    /** The call went through; the answer has been given in the listener. */
    private static final int RESULT_OK = 0;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return RESULT_OK;
    }
}
