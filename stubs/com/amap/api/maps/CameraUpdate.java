// STAND-IN for com.amap.api.maps.CameraUpdate (AMap map SDK, not served here): a camera change made
// by CameraUpdateFactory and applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    /** New centre, or null to keep it. */
    private final LatLng target;
    /** New zoom level, or NaN to keep it. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom : zoom);
    }
}
