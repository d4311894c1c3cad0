/*
 * Turns fused location provider updates into a Flow of Location. Each collection of
 * startLocationUpdates builds a high-accuracy request at the constructor's interval, registers a
 * callback on the main looper and emits the newest fix of every result. When that collector is
 * cancelled, awaitClose unregisters its callback. The latest callback is also kept in a field so
 * that stopLocationUpdates can unregister it from outside the flow.
 */
package fr.alvatro.vibeandseek.model

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class LocationRepository(private val context: Context, private val algoLoopDuration: Long) {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Holds only the callback from the most recent collection; a new collection overwrites it, so
     * stopLocationUpdates removes that one alone.
     */
    private var locationCallback: LocationCallback? = null

    fun startLocationUpdates(): Flow<Location> = callbackFlow {
        // Update frequency
        val intervalMillis = algoLoopDuration

        // Define the location request
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            intervalMillis
        ).apply {
            setWaitForAccurateLocation(true)
            // Setting both the minimum interval and the maximum delay to the interval pins
            // delivery to it. For 5000 ms, fixes arrive no faster than every 5 s and are not
            // batched beyond 5 s.
            setMinUpdateIntervalMillis(intervalMillis)
            setMaxUpdateDelayMillis(intervalMillis)
        }.build()

        // Define the location callback
        val callback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A result can batch several fixes; only the newest is emitted, and it may be
                // null, hence the check.
                val location = locationResult.lastLocation
                if (location != null) {
                    // trySend does not suspend, which the callback needs because it runs on the
                    // main looper outside any coroutine.
                    trySend(location) // Emit location into the Flow
                }
            }
        }

        locationCallback = callback

        // Start receiving location updates
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            callback,
            Looper.getMainLooper()
        )

        // Clean up when the Flow is closed
        awaitClose {
            // Runs on collector cancellation, so cancelling the collecting job also removes its own
            // callback.
            fusedLocationClient.removeLocationUpdates(callback)
        }
    }

    fun stopLocationUpdates() {
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
        }
    }
}
