// Plain stand-in for Google Play services' GoogleMap (the map renderer and the fused location
// provider are not available here); nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps what is added to it (markers, polygons, circles, polylines), the camera position, the map
 * type and the listeners set on it. The get* accessors let a test see what is on the map and fire
 * the listeners.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Called with the tapped position when the map (not a marker) is tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Called when a marker is tapped; returns true when the tap has been handled. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Called while a draggable marker is dragged. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 0f);
    private int mapType = MAP_TYPE_NORMAL;

    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    public GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.removeIf(Marker::isRemoved);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.removeIf(Polygon::isRemoved);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.removeIf(Circle::isRemoved);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.removeIf(Polyline::isRemoved);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes everything that was added to the map. */
    public void clear() {
        markers.forEach(Marker::remove);
        polygons.forEach(Polygon::remove);
        circles.forEach(Circle::remove);
        polylines.forEach(Polyline::remove);
    }

    /** The markers on the map (added and not removed), in the order they were added. */
    public List<Marker> getMarkers() {
        markers.removeIf(Marker::isRemoved);
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polygons on the map (added and not removed), in the order they were added. */
    public List<Polygon> getPolygons() {
        polygons.removeIf(Polygon::isRemoved);
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    /** The circles on the map (added and not removed), in the order they were added. */
    public List<Circle> getCircles() {
        circles.removeIf(Circle::isRemoved);
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    /** The polylines on the map (added and not removed), in the order they were added. */
    public List<Polyline> getPolylines() {
        polylines.removeIf(Polyline::isRemoved);
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    /** Same as {@link #moveCamera}: with nothing drawn, the camera lands at once. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return onMarkerDragListener;
    }
}
