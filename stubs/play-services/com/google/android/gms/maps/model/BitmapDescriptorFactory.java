// Plain stand-in for Google Play services' BitmapDescriptorFactory (the map renderer and the
// fused location provider are not available here); nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker images. */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_ORANGE = 30.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    /** The plain default marker. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, null);
    }

    /**
     * The default marker tinted with the hue.
     *
     * @throws IllegalArgumentException when the hue is not in [0, 360)
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0.0f && hue < 360.0f)) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        return new BitmapDescriptor(null, image);
    }
}
