/*
 * A started and bound service that keeps location collection alive in the foreground and publishes
 * the latest fix as a StateFlow. A client binds, gets the instance through LocalBinder and calls
 * start() with the loop duration. That creates the repository, posts the notification and launches
 * collection on an IO scope. Later start commands repost the notification and restart collection
 * only once the repository exists. Each restart cancels the previous job first, so one collector
 * writes to location at a time.
 */
package fr.alvatro.vibeandseek.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import fr.alvatro.vibeandseek.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LocationService : Service() {

    /**
     * SupervisorJob keeps one failed collection job from cancelling the scope; onDestroy cancels
     * the scope as a whole.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Cancelling this job ends the flow, whose awaitClose then removes that collection's callback.
     */
    private var locationJob: Job? = null
    /**
     * Set only by start(). A start command before start() starts no collection; stopping before
     * start() hits an uninitialized lateinit.
     */
    private lateinit var locationRepository: LocationRepository

    /**
     * Null until the first fix arrives. New subscribers get only the latest value.
     */
    private val _location = MutableStateFlow<Location?>(null)
    val location: StateFlow<Location?> = _location.asStateFlow()

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundService()
        if (::locationRepository.isInitialized) startLocationUpdates()
        // The system recreates the service after killing it and may pass a null intent, which is
        // not read here.
        return START_STICKY
    }

    /**
     * Creates the location repository with the given loop duration, then
     * starts the foreground notification and the location updates.
     */
    fun start(algoLoopDuration: Long) {
        locationRepository = LocationRepository(this, algoLoopDuration)
        startForegroundService()
        startLocationUpdates()
    }

    private fun startLocationUpdates() {
        // Without this cancel, a second start would leave two collectors feeding the same state.
        locationJob?.cancel()
        locationJob = serviceScope.launch {
            val hasFineLocation = ActivityCompat.checkSelfPermission(
                this@LocationService,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            val hasCoarseLocation = ActivityCompat.checkSelfPermission(
                this@LocationService,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            // Either permission is enough to proceed.
            if (!hasFineLocation && !hasCoarseLocation) {
                Log.w("LocationService", "Missing location permissions, aborting location updates.")
                return@launch
            }

            // collect suspends until the job is cancelled; each fix replaces the previous value.
            locationRepository.startLocationUpdates().collect { newLocation ->
                _location.value = newLocation
            }
        }
    }

    override fun onDestroy() {
        // This also cancels locationJob, so its awaitClose removes the active callback.
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        // The binder hands back this same instance, so callers use start, stopLocationUpdates and
        // location directly.
        return LocalBinder()
    }

    fun stopLocationUpdates() {
        locationJob?.cancel()
        // Cancellation removes the callback asynchronously through awaitClose; this call also
        // removes the stored callback straight away.
        locationRepository.stopLocationUpdates()
    }

    private fun startForegroundService() {
        val channelId = "location_channel"
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            channelId, "Location Updates", NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Vibe & Seek")
            .setContentText("Tracking your location...")
            .setSmallIcon(R.mipmap.ic_vibeandseek_round)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // The fixed id 1 means repeated calls replace one notification rather than adding more.
        startForeground(1, notification)
    }

    inner class LocalBinder : Binder() {
        fun getService(): LocationService = this@LocationService
    }
}
