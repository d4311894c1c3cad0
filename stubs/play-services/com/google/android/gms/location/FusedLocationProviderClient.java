// Plain stand-in for Google Play services' FusedLocationProviderClient (the map renderer and the
// fused location provider are not available here); nothing is drawn.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands positions on from the platform's {@link LocationManager}, GPS provider: each fix is
 * forwarded to the callback as a {@link LocationResult}. Permissions are not checked here; the
 * platform's SecurityException is let through.
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners =
            Collections.synchronizedMap(new HashMap<>());

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers a GPS listener (minimum time = the request interval, minimum distance 0) on the
     * looper; a callback already registered is first unregistered, so it gets one request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        LocationListener old = listeners.remove(callback);
        if (old != null) {
            locationManager.removeUpdates(old);
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getIntervalMillis(), 0f, listener, looper);
        listeners.put(callback, listener);
        return new Task<>(null);
    }

    /** Unregisters the callback's listener; nothing happens for an unknown callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new Task<>(null);
    }

    /** The last known GPS position, else the last known network position, else null. */
    public Task<Location> getLastLocation() {
        Location location = lastKnown(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(LocationManager.NETWORK_PROVIDER);
        }
        return new Task<>(location);
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException unknownProvider) {
            return null;
        }
    }
}
