// Stand-in for AMap's GeoFence: one polygon fence of a GeoFenceClient, and the constants of its
// create callback and of the broadcast sent when the device enters or leaves it.
package com.amap.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoFence implements Parcelable {
    public static final int ADDGEOFENCE_SUCCESS = 0;
    static final int ERROR_CODE_INVALID_PARAMETER = 1;     // 多边形少于三个顶点

    static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_IN = 1;
    public static final int STATUS_OUT = 2;

    // 广播 Bundle 的键
    public static final String BUNDLE_KEY_FENCESTATUS = "event";
    public static final String BUNDLE_KEY_CUSTOMID = "customId";
    public static final String BUNDLE_KEY_FENCEID = "fenceid";
    public static final String BUNDLE_KEY_FENCE = "fence";

    /**
     * AMap's GeoFence gives these values through public getters such as getFenceId, getCustomId
     * and getStatus. This stub keeps them package-private and has no getters, so code outside this
     * package can read them only from the broadcast's Bundle extras.
     */
    final String fenceId;
    final String customId;
    final List<DPoint> points;
    int status = STATUS_UNKNOWN;

    GeoFence(String fenceId, String customId, List<DPoint> points) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.points = points;
    }

    /** 射线法：从该点向东的射线与多边形各边相交奇数次即在内部 */
    boolean contains(double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            DPoint a = points.get(i), b = points.get(j);
            if ((a.getLatitude() > latitude) != (b.getLatitude() > latitude)) {
                double crossing = a.getLongitude() + (latitude - a.getLatitude())
                        * (b.getLongitude() - a.getLongitude()) / (b.getLatitude() - a.getLatitude());
                if (longitude < crossing) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fenceId);
        dest.writeString(customId);
        dest.writeInt(status);
        dest.writeInt(points.size());
        for (DPoint point : points) {
            dest.writeDouble(point.getLatitude());
            dest.writeDouble(point.getLongitude());
        }
    }

    public static final Creator<GeoFence> CREATOR = new Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel source) {
            String fenceId = source.readString();
            String customId = source.readString();
            int status = source.readInt();
            int count = source.readInt();
            List<DPoint> points = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                points.add(new DPoint(source.readDouble(), source.readDouble()));
            }
            GeoFence fence = new GeoFence(fenceId, customId, points);
            fence.status = status;
            return fence;
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };
}
