package com.evlebex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.videomonitor.myutils.ScreenUtils;

import java.util.Locale;

/**
 * Info window of a track marker: the time and speed of the GPS point the marker carries as its
 * object. Markers without a point get the map's default window.
 */
public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private final Context context;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (!(marker.getObject() instanceof MediaFileLocation)) {
            return null;
        }
        MediaFileLocation point = (MediaFileLocation) marker.getObject();
        TextView view = new TextView(context);
        int padding = ScreenUtils.dpToPx(context, 8);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        // The speed is stored in m/s; 3.6 turns it into km/h.
        view.setText(DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, point.getDate())
                + "\n" + String.format(Locale.US, "%.1f km/h", point.getSpeed() * 3.6f));
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
