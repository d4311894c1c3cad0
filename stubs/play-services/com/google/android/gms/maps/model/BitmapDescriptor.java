// Plain stand-in for Google Play services' BitmapDescriptor (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: the default marker, the default marker tinted with a hue, or a bitmap. Made by
 * {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    private final Float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(Float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }

    /** The hue of a tinted default marker, or null (plain default marker or bitmap). */
    public Float getHue() {
        return hue;
    }

    /** The bitmap, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return bitmap != null ? "BitmapDescriptor{bitmap}"
                : hue != null ? "BitmapDescriptor{hue=" + hue + "}" : "BitmapDescriptor{default}";
    }
}
