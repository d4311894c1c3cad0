// Plain stand-in for Google Play services' CircleOptions (the map renderer and the fused location
// provider are not available here); nothing is drawn.
package com.google.android.gms.maps.model;

/** The centre, radius (metres) and colours of a new circle. */
public final class CircleOptions {

    private LatLng center;
    private double radius;
    private int strokeColor = 0xFF000000;
    private int fillColor = 0x00000000;
    private float strokeWidth = 10.0f;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** The radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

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
}
