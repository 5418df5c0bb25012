// STAND-IN for com.amap.api.maps.model.PolylineOptions (AMap map SDK, not served here): the points
// and look of a line to add to the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** Line width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** The stand-in draws lines in one colour, so the texture is not kept. */
    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }
}
