// Stand-in for AMap's UiSettings. The stand-in map draws no controls, so the setting changes nothing.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
