// Stand-in for AMap's AMapLocationClientOption.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy          // GPS 与网络定位同时使用
    }

    private long interval = 2000;
    private boolean onceLocation;

    /** 只有高精度模式，本替身总是同时用 GPS 和网络定位 */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** 连续定位的间隔(毫秒) */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** 本替身没有自己的定位缓存(先给出的是系统最近一次的位置)，此项不起作用 */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    /**
     * Package-private in this stub, whereas AMap's option class exposes getInterval and
     * isOnceLocation as public methods.
     */
    long getInterval() {
        return interval;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
