// STAND-IN for com.amap.api.maps.UiSettings (AMap map SDK, not served here). The stand-in map draws
// no zoom buttons; the asked position is only kept.
package com.amap.api.maps;

public class UiSettings {

    private int zoomPosition;

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public int getZoomPosition() {
        return zoomPosition;
    }
}
