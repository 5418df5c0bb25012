// STAND-IN for com.amap.api.maps.MapView (AMap map SDK, not served here; its renderer cannot run
// here). A plain view that draws the AMap's polylines and markers (Web-Mercator placement around the
// camera, no map tiles), tells the map-loaded listener once it is laid out, shows the info window of
// a marker and hands marker, info-window and map taps to the listeners.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {

    private final AMap map;
    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> icons = new SparseArray<>();
    private boolean loaded;
    private Marker infoWindowMarker;
    private View infoWindow;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(0xFFEAE6DF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(0xFF2A7BE4);
        pinPaint.setColor(Color.RED);
        map = new AMap(this);
    }

    /** The stand-in has no tiles or renderer to set up; kept for the lifecycle call. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to release in the stand-in; kept for the lifecycle call. */
    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    /** Redraws and brings the info window in line with the map's state. */
    void update() {
        if (map.infoWindowMarker != infoWindowMarker) {
            if (infoWindow != null) removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = map.infoWindowMarker;
            if (infoWindowMarker != null) infoWindow = createInfoWindow(infoWindowMarker);
            if (infoWindow != null) addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    private View createInfoWindow(final Marker marker) {
        AMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        if (adapter == null) return null;
        View window = adapter.getInfoWindow(marker);
        if (window == null) window = adapter.getInfoContents(marker);
        if (window == null) return null;
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) map.infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        return window;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            // Centred above the marker's icon.
            Rect icon = iconBounds(infoWindowMarker);
            int width = infoWindow.getMeasuredWidth();
            int height = infoWindow.getMeasuredHeight();
            int x = icon.centerX() - width / 2;
            int y = icon.top - height;
            infoWindow.layout(x, y, x + width, y + height);
        }
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.mapLoadedListener != null) map.mapLoadedListener.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline polyline : map.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = toScreen(points.get(i));
                if (i == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            linePaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, linePaint);
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            Rect bounds = iconBounds(marker);
            Drawable icon = icon(marker);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, pinPaint);
            }
        }
    }

    /**
     * Only taps are handled: a press and release within the touch slop counts as one. Drags and
     * pinches never pan or zoom the camera, unlike the SDK's MapView, where these gestures move it
     * by default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    tap(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        List<Marker> markers = map.getMapScreenMarkers();
        // The marker drawn last is on top.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconBounds(marker).contains((int) x, (int) y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (map.mapClickListener != null) map.mapClickListener.onMapClick(fromScreen(x, y));
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null) return null;
        int resId = marker.getIcon().getResId();
        Drawable icon = icons.get(resId);
        if (icon == null) {
            icon = getResources().getDrawable(resId, getContext().getTheme());
            icons.put(resId, icon);
        }
        return icon;
    }

    /** Where a marker's icon is drawn: its bottom centre is on the marker's position. */
    private Rect iconBounds(Marker marker) {
        Drawable icon = icon(marker);
        int fallback = (int) (24 * density);
        int width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
        int height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
        float[] p = toScreen(marker.getPosition());
        int left = (int) (p[0] - width / 2f);
        int bottom = (int) p[1];
        return new Rect(left, bottom - height, left + width, bottom);
    }

    /** Size in pixels of the whole world at the camera's zoom level (256 dp at zoom 0). */
    private double worldSize() {
        return 256 * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private double[] project(LatLng latLng) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[]{(latLng.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private float[] toScreen(LatLng latLng) {
        double[] centre = project(map.getCameraPosition().target);
        double[] p = project(latLng);
        return new float[]{(float) (p[0] - centre[0] + getWidth() / 2.0), (float) (p[1] - centre[1] + getHeight() / 2.0)};
    }

    private LatLng fromScreen(float x, float y) {
        double[] centre = project(map.getCameraPosition().target);
        double size = worldSize();
        double worldX = centre[0] + x - getWidth() / 2.0;
        double worldY = centre[1] + y - getHeight() / 2.0;
        double longitude = worldX / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        return new LatLng(latitude, longitude);
    }
}
