package com.amap.api.maps;

import android.view.View;

/** For tests: what the map stand-in draws, its markers and the info window shown. */
public final class MapProbe {
    private MapProbe() {
    }

    public static int markerCount(MapView view) {
        return view.getMap().markers.size();
    }

    public static View infoWindow(MapView view) {
        return view.getMap().infoView;
    }
}
