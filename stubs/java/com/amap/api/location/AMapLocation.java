// Stand-in for AMap's AMapLocation: a fix from Android's LocationManager, or an error code when
// there is none. Without AMap's geocoding service the address is the coordinates themselves and
// the city is unknown ("").
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {
    static final int ERROR_NO_PERMISSION = 12;      // 缺少定位权限
    static final int ERROR_NO_PROVIDER = 13;        // GPS 和网络定位都不可用

    private final int errorCode;
    private final String address;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        address = String.format(Locale.US, "%.6f,%.6f", fix.getLatitude(), fix.getLongitude());
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
        address = "";
    }

    /** 0 表示定位成功 */
    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return "";
    }
}
