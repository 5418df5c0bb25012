// STAND-IN for com.amap.api.maps.model.Polyline (AMap map SDK, not served here): a line on the map,
// made by AMap.addPolyline.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    public float getWidth() {
        return options.getWidth();
    }
}
