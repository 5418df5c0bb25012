// STAND-IN for com.amap.api.maps.model.BitmapDescriptor (AMap map SDK, not served here): an image for
// a marker or a line, given here by its drawable resource (MapView loads it).
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
