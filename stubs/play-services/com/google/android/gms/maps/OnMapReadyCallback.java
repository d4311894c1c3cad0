// Plain stand-in for Google Play services' OnMapReadyCallback (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.maps;

/** Receives the map once its fragment can hand it out. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
