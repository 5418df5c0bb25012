// STAND-IN for com.amap.api.maps.UiSettings (AMap map SDK, not served here). The stand-in map draws
// no zoom buttons, so there is nothing to place.
package com.amap.api.maps;

public class UiSettings {

    public void setZoomPosition(int position) {
    }
}
