package fr.alvatro.vibeandseek.model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.model.LatLng

import fr.alvatro.vibeandseek.R
import fr.alvatro.vibeandseek.data.SettingsRepository
import fr.alvatro.vibeandseek.model.haptics.HapticAlgorithm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GameService : LifecycleService(){
    /**
     * Delegate handling game logic
     */
    internal val gameManager = GameManager.getInstance()

    /**
     * Current state of the game
     */
    internal val _gameState = MutableStateFlow<GameState>(GameState.Idle)
    val gameState: StateFlow<GameState> = _gameState.asStateFlow()

    /**
     * Instance of the hapticsManager handling connection to intiface software and toy interactions
     */
    lateinit var hapticsManager: HapticsManager

    /**
     * Locations services
     */
    private var locationService: LocationService? = null
    private val connection = object: ServiceConnection{
        override fun onServiceConnected(
            name: ComponentName?,
            service: IBinder?
        ) {
            val binder = service as LocationService.LocalBinder
            locationService = binder.getService()
            // The update interval is algoLoopDuration, loaded in onCreate before the bind
            // completes.
            locationService?.start(gameManager.algoLoopDuration)

            locationService?.let { service ->
                lifecycleScope.launch {
                    // Collection stops when lifecycleScope is cancelled on destroy. Null locations
                    // are skipped.
                    service.location.collect { location ->
                        location?.let { onLocationUpdated(it) }
                    }
                }
            }
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            locationService = null
        }

    }

    /**
     * Selected music for victory
     */
    private var victoryMusicPlayer: MediaPlayer? = null
    private var currentMusicUrl: String? = null

    inner class LocalBinder : Binder() {
        fun getService(): GameService = this@GameService
    }

    /**
     * Called when the service is created.
     * Initialize the notification, hapticsManager and start location updates.
     * Attempts to bind to the location service.
     * Start to monitor device and connection disconnection.
     */
    override fun onCreate() {
        super.onCreate()
        showPersistentNotification()
        // hapticsManager must exist before loadAlgorithmSettings, which writes its intensity
        // bounds and sets its algorithm.
        hapticsManager = HapticsManager(lifecycleScope)
        loadAlgorithmSettings()
        val intent = Intent(this, LocationService::class.java)
        bindService(intent, connection, BIND_AUTO_CREATE)

        // Detect device disconnection
        var previousDeviceCount = 0
        lifecycleScope.launch {
            hapticsManager.connectedDevices.collect { devices ->
                if (_gameState.value is GameState.Playing &&
                    devices.size < previousDeviceCount &&
                    previousDeviceCount > 0
                ) {
                    Toast.makeText(this@GameService, "A device has disconnected", Toast.LENGTH_SHORT)
                        .show()
                }
                previousDeviceCount = devices.size
            }
        }
        // Detect connection loss
        var previousConnected = false
        lifecycleScope.launch {
            hapticsManager.isConnected.collect { isConnected ->
                if (_gameState.value is GameState.Playing && previousConnected && !isConnected) {
                    Toast.makeText(
                        this@GameService,
                        "Connection to Intiface lost",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                previousConnected = isConnected
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    /**
     * Called when the service is destroyed.
     * Unbind from location service.
     * Stop playing victory music.
     */

    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
        stopVictoryMusic()
    }

    /**
     * Called when the task is removed, acting as cleaning protocol.
     * Disconnect haptics, stop victory music and stop self.
     * @param rootIntent The original root Intent as supplied to the activity.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        disconnectHaptics()
        stopVictoryMusic()
        // Removing the task disconnects haptics, stops music and ends the service.
        stopSelf()
    }

    /**
     * Return an instance of LocalBinder to allow binding
     * @param intent The Intent that was used to bind to this service
     * @return IBinder of class LocalBinder
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        // Each bind returns a new binder, but every binder returns this same service.
        return LocalBinder()
    }

    /**
     * Starts a new game with the specified parameters.
     * Sets the game state to Playing.
     * @param polygonVertices List of vertices defining the allowed area
     * @param exclusionZones List of polygons representing no-go zones
     * @param treasureHapticsRadius Radius within which haptic vibration starts
     * @param treasureRadius Radius within which the treasure is considered found
     * @param maxTokens Number of allowed wrong guesses before game over
     * @param treasureLocation Optional location of the treasure
     */
    fun startGame(
        polygonVertices: List<LatLng>,
        exclusionZones: List<List<LatLng>>,
        treasureHapticsRadius: Float,
        treasureRadius: Float,
        maxTokens: Int,
        treasureLocation: LatLng?,
    ) {
        gameManager.startNewGame(
            polygonVertices = polygonVertices,
            exclusionZones = exclusionZones,
            treasureHapticsRadius = treasureHapticsRadius,
            treasureRadius = treasureRadius,
            maxTokens = maxTokens,
            treasureLocation = treasureLocation
        )
        // A new game starts with only the token count set. Location and distances stay null until
        // the first location update.
        _gameState.value = GameState.Playing(
            null,
            null,
            maxTokens,
            null,
            null
        )
    }

    /**
     * Disconnects from the haptics devices
     */
    fun disconnectHaptics() {
        hapticsManager.disconnect()
    }

    /**
     * Creates and displays the persistent notification for the foreground service.
     */
    private fun showPersistentNotification() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            "game_channel", "Game Service", NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)

        val notification: Notification =
            NotificationCompat.Builder(this, "game_channel").setContentTitle("Vibe & Seek Game")
                .setContentText("Game is running in background...")
                .setSmallIcon(R.mipmap.ic_vibeandseek_round)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).build()

        // Foreground notification id 2 is used with the game_channel channel created above.
        startForeground(2, notification)
    }

    /**
     * Handles location updates during the game.
     * Updates the distance from the location gameManager and sends the calculation to haptics manager.
     *
     * @param location New location of the user
     */
    internal fun onLocationUpdated(location: Location){
        // Location updates are ignored unless a game is being played, so they have no effect while
        // Idle, Finished or GameOver.
        if (_gameState.value is GameState.Playing){
            gameManager.onLocationUpdated(location)
            // When getDistance returns null, 0 is used as the distance.
            val distance = gameManager.getDistance(location) ?: 0f
            val effectiveDistance = gameManager.getEffectiveDistance(distance, location)
            // The state is captured before being overwritten, so state.distance is the previous
            // distance. It is passed both into the new state and to the haptics update as the
            // prior value.
            val state = _gameState.value as GameState.Playing
            _gameState.value = GameState.Playing(
                location,
                effectiveDistance,
                gameManager.currentTokens,
                null,
                state.distance
            )
            // The haptics update runs on the IO dispatcher so it does not block the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                hapticsManager.updateHaptics(
                    effectiveDistance,
                    state.distance,
                    gameManager.treasureHapticsRadius,
                    gameManager.algoLoopDuration,
                    gameManager.moveThreshold,
                    gameManager.intensityMinPercent,
                    gameManager.intensityMaxPercent,
                )
            }
        }
    }

    /**
     * Handles checking a treasure at a given location.
     * Determines if the player found the treasure, a wrong spot, or if the game is over.
     * When the game ends, the vibration intensity is set to 0.
     *
     * @param currentLocation Location at which the check is made
     * @param checkMarkers List of previously checked markers
     */
    fun checkTreasure(currentLocation: Location, checkMarkers: List<CheckMarkerInfo> = emptyList()) {
        if (_gameState.value is GameState.Playing) {
            // A token is spent before anything is checked, so every guess costs one, including the
            // winning guess.
            gameManager.decrementToken() // 1 jeton par check quoi qu'il arrive
            gameManager.onGuessMade(currentLocation)

            // 1. Vérifier si on a trouvé le trésor
            val distance = gameManager.getDistance(currentLocation)
            // The found test comes before the token test, so finding the treasure with the last
            // token is a win, not a game over. A null distance never counts as found.
            if (distance != null && distance <= gameManager.treasureRadius) {
                val result = gameManager.buildGameResult(true, checkMarkers)
                _gameState.value = GameState.Finished(result)
                lifecycleScope.launch(Dispatchers.IO) {
                    hapticsManager.setIntensity(0.0)
                }
                return
            }
            // 2. Plus de jetons → Game Over
            if (gameManager.currentTokens <= 0) {
                val result = gameManager.buildGameResult(false, checkMarkers)
                _gameState.value = GameState.GameOver(result)
                lifecycleScope.launch(Dispatchers.IO) {
                    hapticsManager.setIntensity(0.0)
                }
                return
            }

            // 3. Mauvais spot → on continue avec le jeton décrémenté
            _gameState.value = GameState.Playing(
                currentLocation,
                distance,
                gameManager.currentTokens,
                distance,
                (_gameState.value as GameState.Playing).distance
            )
        }
    }

    /**
     * Sets the haptic algorithm used for vibration feedback during the game.
     *
     * @param algorithmName Name of the selected algorithm
     */
    fun setHapticAlgorithm(algorithmName: String) {
        // An unknown name falls back to the first algorithm. first() throws if the list is empty.
        val algorithm = HapticAlgorithm.algorithms.firstOrNull { it.name() == algorithmName }
            ?: HapticAlgorithm.algorithms.first()
        hapticsManager.setHapticAlgorithm(algorithm)
    }

    fun playVictoryMusic(url: String) {
        // A blank URL, or the URL already playing, is ignored, so a repeated call does not restart
        // the track.
        if (url.isBlank() || url == currentMusicUrl) return
        stopVictoryMusic()
        currentMusicUrl = url
        val player = MediaPlayer()
        try {
            victoryMusicPlayer = player.apply {
                setDataSource(url)
                setOnPreparedListener { start() }
                isLooping = true
                prepareAsync()
            }
        } catch (e: Exception) {
            // The unused player is released, and the URL is cleared so a later call with the same
            // URL tries again.
            player.release()
            currentMusicUrl = null
        }
    }

    fun stopVictoryMusic() {
        // The player is stopped before release and then set to null, so calling this twice is
        // harmless.
        victoryMusicPlayer?.stop()
        victoryMusicPlayer?.release()
        victoryMusicPlayer = null
        currentMusicUrl = null
    }

    fun resetGame() {
        // Idle is set first, so any location update that arrives during reset is ignored.
        _gameState.value = GameState.Idle
        hapticsManager.stopVibrationLoop()
        hapticsManager.resumeHaptics()
        stopVictoryMusic()
        hapticsManager.stopVictoryVibration()
    }

    /**
     * Load settings relative to algorithm and haptic calculation
     */
    private fun loadAlgorithmSettings() {
        val repo = SettingsRepository.get()
        gameManager.algoLoopDuration = repo.algoLoopDuration
        gameManager.moveThreshold = repo.moveThreshold
        gameManager.intensityMinPercent = repo.intensityMinPercent
        gameManager.intensityMaxPercent = repo.intensityMaxPercent
        // HapticsManager keeps its own copy of the intensity bounds, so they are copied here after
        // loading.
        hapticsManager.intensityMinPercent = gameManager.intensityMinPercent
        hapticsManager.intensityMaxPercent = gameManager.intensityMaxPercent
        setHapticAlgorithm(repo.selectedAlgorithmName)
    }

    /**
     * Restart location updates, to adjust it to cycle duration
     */
    fun restartLocationUpdates() {
        // Updates are stopped before restarting so the new algoLoopDuration interval takes effect.
        // This does nothing while the location service is not bound.
        locationService?.stopLocationUpdates()
        locationService?.start(gameManager.algoLoopDuration)
    }
}
