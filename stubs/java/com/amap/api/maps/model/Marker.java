// Stand-in for AMap's Marker: a point overlay kept by the AMap that added it.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Title, snippet, icon and draggable are fixed at construction in this stub, whereas AMap's Marker
 * has setters for each of them.
 */
public class Marker {
    private final AMap map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private final boolean infoWindowEnable;
    private final BitmapDescriptor icon;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.draggable = options.isDraggable();
        this.infoWindowEnable = options.isInfoWindowEnable();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.markerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        if (infoWindowEnable) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
