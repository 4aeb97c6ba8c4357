// Stand-in for AMap's CameraUpdate: a camera move, worked out against the map view's size when applied.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = 0;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** 新的相机位置；范围方式按视图宽高(像素)求能装下整个范围的最大缩放级别 */
    CameraPosition apply(int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, clampZoom(zoom));
        }
        double west = MapView.worldX(bounds.southwest.longitude);
        double east = MapView.worldX(bounds.northeast.longitude);
        double north = MapView.worldY(bounds.northeast.latitude);
        double south = MapView.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(MapView.latitudeOf((north + south) / 2), MapView.longitudeOf((west + east) / 2));
        double spanX = (east - west) * MapView.TILE * density;
        double spanY = (south - north) * MapView.TILE * density;
        double fit = Math.min(scaleFor(width - 2 * padding, spanX), scaleFor(height - 2 * padding, spanY));
        float zoom = fit == Double.MAX_VALUE ? MAX_ZOOM : (float) (Math.log(fit) / Math.log(2));
        return new CameraPosition(centre, clampZoom(zoom));
    }

    private static double scaleFor(int room, double span) {
        return span <= 0 ? Double.MAX_VALUE : Math.max(room, 1) / span;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
