// STAND-IN for com.amap.api.maps.model.Marker (AMap map SDK, not served here): a marker on the map,
// made by AMap.addMarker. It carries an app object and can show its info window (one at a time).
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private LatLng position;
    private final BitmapDescriptor icon;
    private Object object;
    private boolean infoWindowShown;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.markerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.markerChanged(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        map.markerChanged(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
