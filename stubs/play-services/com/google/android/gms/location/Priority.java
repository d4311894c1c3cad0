// Plain stand-in for Google Play services' Priority (the map renderer and the fused location
// provider are not available here); nothing is drawn.
package com.google.android.gms.location;

/** How precise the requested positions should be. */
public final class Priority {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_PASSIVE = 105;

    private Priority() {
    }
}
