// Stand-in for AMap's map controller: keeps the overlays and the camera of one MapView and calls the
// listeners set on it.
package com.amap.api.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** 整个信息窗；返回 null 时用默认边框包住 getInfoContents 的内容 */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<PolygonOptions> polygons = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();
    // 未移动相机前显示的位置(北京)和级别，与原地图一致
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);

    OnMapClickListener mapClickListener;
    OnCameraChangeListener cameraChangeListener;
    OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    // 当前显示信息窗的标记及其视图；framed 表示视图来自 getInfoContents，需要画默认边框
    Marker infoMarker;
    View infoView;
    boolean infoFramed;

    AMap(MapView view) {
        this.view = view;
    }

    public void clear() {
        polygons.clear();
        markers.clear();
        infoMarker = null;
        infoView = null;
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        setCamera(update.apply(width, height, metrics.density));
        cameraChangeFinished();
    }

    /**
     * Returns nothing in this stub, while AMap's addPolygon returns the Polygon it adds.
     */
    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
        view.invalidate();
    }

    /** moveToCenter: 移动相机，使所有新标记都在视野内 */
    public ArrayList<Marker> addMarkers(List<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MarkerOptions option : options) {
            Marker marker = new Marker(this, option);
            markers.add(marker);
            added.add(marker);
            builder.include(option.getPosition());
        }
        view.invalidate();
        if (moveToCenter && !added.isEmpty()) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
        }
        return added;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- called by Marker ----

    /** 同一时间只显示一个信息窗；没有设置 adapter 时不显示 */
    public void showInfoWindow(Marker marker) {
        // AMap, unlike this stub, shows its default window with the marker's title and snippet
        // when no adapter has been set.
        if (infoWindowAdapter == null || !markers.contains(marker)) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        infoFramed = window == null;
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        infoMarker = window != null ? marker : null;
        infoView = window;
        view.invalidate();
    }

    public void hideInfoWindow(Marker marker) {
        if (infoMarker == marker) {
            infoMarker = null;
            infoView = null;
            view.invalidate();
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return infoMarker == marker;
    }

    public void markerChanged(Marker marker) {
        view.invalidate();
    }

    // ---- called by MapView ----

    void setCamera(CameraPosition position) {
        camera = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        view.invalidate();
    }

    void cameraChangeFinished() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }
}
