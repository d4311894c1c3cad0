// Plain stand-in for Google Play services' Polygon (the map renderer and the fused location
// provider are not available here); nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A polygon on a map, as given by its options. Made by
 * {@link com.google.android.gms.maps.GoogleMap#addPolygon}; {@link #remove()} takes it off its map.
 */
public final class Polygon {

    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private boolean removed;

    public Polygon(PolygonOptions options) {
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        List<List<LatLng>> copiedHoles = new ArrayList<>();
        for (List<LatLng> hole : options.getHoles()) {
            copiedHoles.add(Collections.unmodifiableList(new ArrayList<>(hole)));
        }
        holes = Collections.unmodifiableList(copiedHoles);
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        strokeWidth = options.getStrokeWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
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

    /** Takes the polygon off its map. Removing it again does nothing. */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
