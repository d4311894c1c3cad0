// Plain stand-in for Google Play services' Priority (the map renderer and the fused location
// provider are not available here); nothing is drawn.
package com.google.android.gms.location;

/** How precise the requested positions should be. */
public final class Priority {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
