// Plain stand-in for Google Play services' Circle (the map renderer and the fused location
// provider are not available here); nothing is drawn.
package com.google.android.gms.maps.model;

/**
 * A circle on a map, as given by its options. Made by
 * {@link com.google.android.gms.maps.GoogleMap#addCircle}; {@link #remove()} takes it off its map.
 */
public final class Circle {

    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private boolean removed;

    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return center;
    }

    /** The radius in metres. */
    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Takes the circle off its map. Removing it again does nothing. */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
