// Plain stand-in for Google Play services' LocationServices (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the location client. */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
