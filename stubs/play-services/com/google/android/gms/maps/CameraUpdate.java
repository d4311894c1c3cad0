// Plain stand-in for Google Play services' CameraUpdate (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target and, when given, a new zoom level. */
public final class CameraUpdate {

    private final LatLng target;
    /** Null keeps the current zoom level. */
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, zoom != null ? zoom : current.zoom);
    }
}
