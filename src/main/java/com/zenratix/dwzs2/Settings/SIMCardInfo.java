/*
 * Reads phone and SIM details through the TelephonyManager fetched in the constructor: the line
 * number, a provider name chosen from the IMSI prefix, and a device identifier. GetMachineCode
 * falls back to the secure Android ID whenever the telephony device id is null. The IMSI is kept
 * in a field, so the last value read stays on the instance.
 */
package com.zenratix.dwzs2.Settings;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
    private Context mContext;
    private String IMSI;
    private TelephonyManager telephonyManager;

    public SIMCardInfo(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.mContext = context;
    }
    public String  getNativePhoneNumber() {
        return telephonyManager.getLine1Number();
    }
    public String getProvidersName() {
        // Stays null when the IMSI matches none of the prefixes checked below.
        String ProvidersName = null;
        IMSI = telephonyManager.getSubscriberId();
        System.out.println(IMSI);
        // getSubscriberId() returns null without a ready SIM card, and the name stays null. The
        // first five IMSI digits are country and network code; 46000 and 46002 map to the same
        // provider.
        if (IMSI == null) {
            return ProvidersName;
        }
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            ProvidersName = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            ProvidersName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            ProvidersName = "中国电信";
        }
        return ProvidersName;
    }
    public String GetMachineCode(){
        String machineCode;
        machineCode=telephonyManager.getDeviceId();
        // Without a telephony device id, the secure Android ID from the content resolver is used
        // instead.
        if (machineCode==null){
            machineCode=Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return machineCode;
    }
}
