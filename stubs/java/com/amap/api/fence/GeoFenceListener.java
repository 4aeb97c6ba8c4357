// Stand-in for AMap's GeoFenceListener.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    /** errorCode 为 GeoFence.ADDGEOFENCE_SUCCESS 时围栏已添加 */
    void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId);
}
