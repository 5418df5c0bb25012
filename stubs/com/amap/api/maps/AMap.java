// STAND-IN for com.amap.api.maps.AMap (AMap map SDK, not served here; its renderer cannot run here).
// Keeps what is added to the map (polylines, markers and their objects, the camera) for MapView to
// draw, and hands the map's events to the app's listeners.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the click; otherwise the marker shows its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);
    /** The marker whose info window shows, or null. */
    Marker infoWindowMarker;
    OnMapLoadedListener mapLoadedListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    InfoWindowAdapter infoWindowAdapter;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Told once, when the MapView has first been laid out. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.update();
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.update();
        return marker;
    }

    /** Removes every polyline and marker (and so the info window). */
    public void clear() {
        polylines.clear();
        markers.clear();
        infoWindowMarker = null;
        view.update();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.update();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The markers on the map (the stand-in counts every added marker as on the screen). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * Stand-in plumbing, called by Marker after it moved or showed/hid its info window. A marker
     * that shows its window hides the one shown before.
     */
    public void markerChanged(Marker marker) {
        if (marker.isInfoWindowShown() && marker != infoWindowMarker && markers.contains(marker)) {
            Marker previous = infoWindowMarker;
            infoWindowMarker = marker;
            if (previous != null) previous.hideInfoWindow();
        } else if (!marker.isInfoWindowShown() && marker == infoWindowMarker) {
            infoWindowMarker = null;
        }
        view.update();
    }
}
