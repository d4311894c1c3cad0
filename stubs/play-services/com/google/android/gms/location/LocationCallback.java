// Plain stand-in for Google Play services' LocationCallback (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.location;

/** Receives positions requested from {@link FusedLocationProviderClient}. */
public abstract class LocationCallback {

    public LocationCallback() {
    }

    public void onLocationResult(LocationResult result) {
    }
}
