/*
 * Runs the active game screen: it shows the game on a map and keeps the haptics, treasure checks
 * and quit flow tied to a bound GameService. onStart clears and redraws map objects, starts a
 * per-frame intensity readout, then starts and binds the service. onStop undoes each of these and
 * cancels any running check. When the connection is made, four collectors are launched on the view
 * lifecycle and rerun each time it reaches STARTED. A treasure check reads the last known location
 * and plays a ten-step suspense sequence of haptic pulses, radar animation and sound, then asks
 * the service to check the spot. Check markers are stored in GameViewModel and redrawn from there,
 * so they outlive the map objects that show them.
 */
package fr.alvatro.vibeandseek

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import fr.alvatro.vibeandseek.model.CheckMarkerInfo
import fr.alvatro.vibeandseek.model.GameService
import fr.alvatro.vibeandseek.model.GameState
import fr.alvatro.vibeandseek.utils.SuspenseSoundGenerator

import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActiveGameFragment : BaseMapFragment() {

    /**
     * Holds the check marker data (position and distance) that restoreMarkers redraws after the
     * map or the view is recreated; the Marker objects in checkMarkers are only its on-map copies.
     */
    private val gameViewModel: GameViewModel by viewModels()

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every use goes through
     * a safe call, so buttons pressed before binding do nothing.
     */
    internal var gameService: GameService? = null
    /**
     * Set from bindService's result in onStart and cleared in onStop after unbinding, so
     * unbindService is only called for a connection that was bound.
     */
    private var isBound = false
    /**
     * Cleared with the other overlays by clearMap; the list in gameViewModel is kept, so the
     * markers can be rebuilt.
     */
    private val checkMarkers = mutableListOf<Marker>()

    /**
     * Each overlay below is removed before it is replaced, so the map holds at most one treasure
     * marker, treasure circle, haptics circle and play area polygon at a time.
     */
    var treasureMarker: Marker? = null
    var treasureCircle: Circle? = null
    var playerHapticsCircle: Circle? = null
    var playAreaPolygon: Polygon? = null
    val exclusionPolygons = mutableListOf<Polygon>()

    internal var hapticLoopJob: Job? = null
    /**
     * Parent job of the four collectors, kept so that a new connection can cancel the ones from
     * the previous one.
     */
    private var collectorsJob: Job? = null
    private lateinit var quitButton: Button
    internal lateinit var hapticsToggleButton: Button
    private lateinit var testDevicesButton: Button
    internal lateinit var proximityTextView: TextView
    internal lateinit var intensityTextView: TextView
    internal lateinit var tokensRemainingTextView: TextView
    internal lateinit var gameOverTextView: TextView
    internal lateinit var hapticLoopProgress: ProgressBar
    private lateinit var checkTreasureButton: Button
    private lateinit var bottomSheet: LinearLayout
    private lateinit var legendPanel: LinearLayout
    private lateinit var toggleLegendButton: MaterialButton
    internal lateinit var legendPlayAreaRow: LinearLayout
    internal lateinit var legendPlayerHapticsAreaRow: LinearLayout

    // Suspense animation views
    private lateinit var suspenseOverlay: FrameLayout
    private lateinit var radarSweepView: ImageView
    private lateinit var radarRing: ImageView
    private lateinit var radarInnerRing: ImageView

    /**
     * Still references a finished job after a sequence ends; onStop checks isActive to tell
     * whether a check was cut short.
     */
    private var suspenseJob: Job? = null
    private var sweepAnimator: ObjectAnimator? = null
    private var pulseAnimator: Animator? = null

    private val choreographer = Choreographer.getInstance()
    /**
     * This callback re-posts itself at the end of every frame, so the intensity readout refreshes
     * on every frame from onStart until onStop removes it.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        // The intensity is scaled to a percentage and rounded, so 0.734 shows as 73; with no
        // manager, or with showIntensityText off, the readout is hidden.
        override fun doFrame(frameTimeNanos: Long) {
            // Guard: fragment may have been detached from its host before the
            // callback fires. Accessing gameService or other view state after
            // detach would throw IllegalStateException.
            if (!isAdded) return
            gameService?.gameManager?.let { gm ->
                if (gm.showIntensityText) {
                    val intensity = gameService?.hapticsManager?.currentIntensity?.value ?: 0.0
                    intensityTextView.text = getString(R.string.intensity_format, (intensity * 100).roundToInt())
                    intensityTextView.visibility = View.VISIBLE
                } else {
                    intensityTextView.visibility = View.GONE
                }
            } ?: run {
                intensityTextView.visibility = View.GONE
            }
            choreographer.postFrameCallback(this)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast only works for the in-process LocalBinder returned by this app's own
            // service.
            val binder = service as GameService.LocalBinder
            gameService = binder.getService()
            isBound = true

            // The manager is read once, when the connection is made. The collectors keep using
            // this reference.
            val gameManager = gameService?.gameManager
            applyLegendVisibility(gameManager)

            // Each start rebinds, so the collectors of the previous connection are cancelled first.
            collectorsJob?.cancel()
            // Scoped to the view lifecycle so the collectors end with the view; repeatOnLifecycle
            // stops them below STARTED and restarts them when the view is started again.
            collectorsJob = viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch { collectGameState(gameManager) }
                    launch { collectHapticsPlaying() }
                    launch { collectPolygonVertices() }
                    launch { collectTreasureLocation() }
                }
            }
        }

        // Clears the state only; the collectors keep the manager reference they were launched
        // with.
        override fun onServiceDisconnected(arg0: ComponentName) {
            isBound = false
            gameService = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_active_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets up the map from the base class using the map container and the map type toggle
        // button.
        initMap(R.id.map, R.id.btn_toggle_map_type)

        proximityTextView = view.findViewById(R.id.proximity_text_view)
        intensityTextView = view.findViewById(R.id.intensity_text_view)
        tokensRemainingTextView = view.findViewById(R.id.tokens_remaining_text_view)
        gameOverTextView = view.findViewById(R.id.game_over_text_view)
        checkTreasureButton = view.findViewById(R.id.btn_check_treasure)

        hapticsToggleButton = view.findViewById(R.id.btn_stop_all_devices)
        testDevicesButton = view.findViewById(R.id.btn_test_devices)

        legendPanel = view.findViewById(R.id.legend_panel)
        toggleLegendButton = view.findViewById(R.id.toggle_legend_button)
        legendPlayAreaRow = view.findViewById(R.id.legend_play_area_row)
        legendPlayerHapticsAreaRow = view.findViewById(R.id.legend_player_haptics_area_row)

        quitButton = view.findViewById(R.id.quit_btn)

        suspenseOverlay = view.findViewById(R.id.suspense_overlay)
        radarSweepView = view.findViewById(R.id.radar_sweep_view)
        radarRing = view.findViewById(R.id.radar_ring)
        radarInnerRing = view.findViewById(R.id.radar_inner_ring)
        hapticLoopProgress = view.findViewById(R.id.haptic_loop_progress)

        // After confirmation the game is reset, then the back stack is popped to the home screen,
        // which is kept because inclusive is false.
        quitButton.setOnClickListener {
            val activity = requireActivity()
            AlertDialog.Builder(activity)
                .setTitle(getString(R.string.confirm_exit_title))
                .setMessage(getString(R.string.confirm_exit_message))
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    gameService?.resetGame()
                    val navHostFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
                    navHostFragment.navController.popBackStack(R.id.homeFragment, false)
                }
                .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }

        // Pausing also sets the intensity to 0.0; resuming leaves the intensity to the haptics
        // manager.
        hapticsToggleButton.setOnClickListener {
            gameService?.hapticsManager?.let { hm ->
                if (hm.isPlaying.value) {
                    hm.pauseHaptics()
                    hm.setIntensity(0.0)
                } else {
                    hm.resumeHaptics()
                }
            }
        }

        testDevicesButton.setOnClickListener {
            gameService?.hapticsManager?.testDevices()
        }


        // Legend expand/collapse row
        toggleLegendButton.setOnClickListener {
            if (legendPanel.visibility == View.VISIBLE) {
                legendPanel.visibility = View.GONE
            } else {
                legendPanel.visibility = View.VISIBLE
            }
        }

        checkTreasureButton.setOnClickListener {
            // Without fine or coarse location permission the click is ignored and the button stays
            // enabled.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return@setOnClickListener
            }

            // The button stays disabled until the sequence ends, the location turns out to be
            // null, or onStop gives it back.
            checkTreasureButton.isEnabled = false
            checkTreasureButton.text = getString(R.string.btn_checking_treasure)

            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                location?.let {
                    // lastLocation may be null when there is no cached fix. In that case no check
                    // runs and the button is given back.
                    playSuspenseSequence(it)
                } ?: run {
                    checkTreasureButton.isEnabled = true
                    checkTreasureButton.text = getString(R.string.btn_check_treasure)
                }
            }
        }

        bottomSheet = view.findViewById(R.id.bottom_sheet)
        val sheetBehavior = BottomSheetBehavior.from(bottomSheet)

        // Posted so that it runs after layout, when the button heights are measured. For example,
        // three buttons of 120 px and 24 px of padding at top and bottom give 375 + 48 + 48 = 471
        // px of peek height.
        bottomSheet.post {
            // TODO remove ugly hack
            // Calculate the initial peek height using the actual content height
            val contentHeight = checkTreasureButton.height + hapticsToggleButton.height + testDevicesButton.height + 15
            val peekHeight = contentHeight + bottomSheet.paddingTop * 2 + bottomSheet.paddingBottom * 2
            sheetBehavior.peekHeight = peekHeight
            sheetBehavior.isHideable = false
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

    }

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)
        // On the first start the map is not ready yet, so the restoreMarkers call in onStart adds
        // nothing and the markers are drawn here instead.
        restoreMarkers()
    }

    private fun restoreMarkers() {
        // Defaults to showing distances while no service is connected.
        val showMarkerDistances = gameService?.gameManager?.showMarkerDistance ?: true
        gameViewModel.checkMarkers.forEach { markerInfo ->
            val title = if (showMarkerDistances) "%d m".format(markerInfo.distance.roundToInt()) else ""
            val marker = googleMap?.addMarker(
                MarkerOptions()
                    .position(markerInfo.position)
                    .title(title)
            )
            if (marker != null) {
                checkMarkers.add(marker)
                // Google Maps keeps only one info window open at a time, so after the loop the
                // last marker's window is the one shown.
                marker.showInfoWindow()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Old map objects are dropped here so that onMapReady, restoreMarkers and the flows can
        // redraw them without duplicates. A map already ready gets no new onMapReady, so the check
        // markers are redrawn here.
        clearMap()
        restoreMarkers()
        choreographer.postFrameCallback(frameCallback)

        // The service is started as a foreground service before binding, so it keeps running after
        // onStop unbinds it.
        val intent = Intent(requireContext(), GameService::class.java)
        ContextCompat.startForegroundService(requireContext(), intent)
        isBound = requireContext().bindService(intent, connection, Context.BIND_IMPORTANT)

    }

    /**
     * Removes every map object this fragment draws; check marker data survives in gameViewModel.
     */
    private fun clearMap() {
        treasureMarker?.remove()
        treasureCircle?.remove()
        playerHapticsCircle?.remove()
        playAreaPolygon?.remove()
        exclusionPolygons.forEach { it.remove() }
        exclusionPolygons.clear()
        checkMarkers.forEach { it.remove() }
        checkMarkers.clear()
    }

    override fun onStop() {
        super.onStop()
        choreographer.removeFrameCallback(frameCallback)
        // Read before cancel, because cancelling the job makes isActive false.
        val checking = suspenseJob?.isActive == true
        // Cancel suspense job to prevent leaked coroutines after fragment is stopped
        suspenseJob?.cancel()
        stopSuspenseAnimations()
        hideSuspenseOverlay()
        // The suspense sequence pauses the haptics. Resuming them here keeps them from staying
        // paused if the fragment stops mid-sequence; a pause the user chose is kept.
        if (checking) gameService?.hapticsManager?.resumeHaptics()
        checkTreasureButton.isEnabled = true
        checkTreasureButton.text = getString(R.string.btn_check_treasure)
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag, set from bindService's result, guards it.
        if (isBound) {
            requireContext().unbindService(connection)
            isBound = false
        }
    }

    /**
     * Does nothing until a manager is available. The marker and a green circle of treasureRadius
     * are drawn when the manager allows it or the game is over; otherwise any existing ones are
     * removed.
     */
    internal fun showTreasureMarker(location: Location) {
        val manager = gameService?.gameManager ?: return
        val treasureLatLng = LatLng(location.latitude, location.longitude)
        val gameOver =
            gameService?.gameState?.value is GameState.GameOver // TODO remove and just rely on Flow
        if (manager.showTreasureMarker || gameOver) {
            treasureMarker?.remove()
            treasureMarker = googleMap?.addMarker(
                MarkerOptions().position(treasureLatLng)
                    .title(getString(R.string.treasure_marker_title))
            )

            treasureCircle?.remove()
            treasureCircle = googleMap?.addCircle(
                CircleOptions()
                    .center(treasureLatLng)
                    .radius(manager.treasureRadius.toDouble())
                    .strokeColor(Color.GREEN)
                    .fillColor(MapColors.TREASURE_FILL)
            )
        } else {
            treasureMarker?.remove()
            treasureCircle?.remove()
        }
    }

    /**
     * Exclusions with fewer than three points are skipped. Each valid exclusion is used twice: as
     * a hole in the blue play area and as its own red polygon. For example, exclusions of four
     * points and two points give one hole and one red polygon.
     */
    fun displayGameArea(area: List<LatLng>, exclusions: List<List<LatLng>>) {
        playAreaPolygon?.remove()
        exclusionPolygons.forEach { it.remove() }
        exclusionPolygons.clear()

        val validExclusions = exclusions.filter { it.size >= 3 }

        playAreaPolygon = googleMap?.addPolygon(
            PolygonOptions().addAll(area).apply {
                validExclusions.forEach { hole -> addHole(hole) }
            }.strokeColor(Color.BLUE).fillColor(MapColors.ZONE_FILL)
        )

        exclusions.forEach { exclusion ->
            if (exclusion.size >= 3) {
                googleMap?.addPolygon(
                    PolygonOptions().addAll(exclusion).strokeColor(Color.RED).fillColor(MapColors.EXCLUSION_FILL)
                )?.let { exclusionPolygons.add(it) }
            }
        }
    }

    // Visual feedback of the haptics area around the given location
    fun displayPlayerHapticsArea(location: Location) {
        // The radius is the manager's treasureHapticsRadius, or 0.0 when no manager is connected.
        val playerHapticsLatLng = LatLng(location.latitude, location.longitude)
        playerHapticsCircle?.remove()
        playerHapticsCircle = googleMap?.addCircle(
            CircleOptions().center(playerHapticsLatLng).radius(
                gameService?.gameManager?.treasureHapticsRadius?.toDouble() ?: 0.0
            ).strokeColor(
                Color.MAGENTA
            ).fillColor(MapColors.HAPTICS_FILL)
        )
    }

    /**
     * The data is stored in gameViewModel before drawing, so the marker can still be restored
     * later even if the map is not ready now.
     */
    fun addCheckMarker(location: Location, distance: Float) {
        val latLng = LatLng(location.latitude, location.longitude)
        gameViewModel.checkMarkers.add(CheckMarkerInfo(latLng, distance))

        val showDistance = gameService?.gameManager?.showMarkerDistance ?: true
        val marker = googleMap?.addMarker(
            MarkerOptions()
                .position(latLng)
                .title(if (showDistance) "%d m".format(distance.roundToInt()) else "")
        )
        if (marker != null) {
            checkMarkers.add(marker)
            marker.showInfoWindow()
            // Zoom in on new marker
            googleMap?.let { map ->
                val currentZoom = map.cameraPosition?.zoom ?: 15.0f
                // Centres on the new marker and keeps the current zoom, falling back to 15 when no
                // camera position is available.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoom))
            }
        }
    }

    /**
     * Order: pause the haptic loop, show and animate the radar, play the tone, then run the pulses
     * and the check in a coroutine. The location is the one fetched when the button was clicked.
     */
    private fun playSuspenseSequence(location: Location) {
        // Stop continuous loop
        gameService?.hapticsManager?.pauseHaptics()

        // Start radar UI on screen
        showSuspenseOverlay()
        // startSuspenseAnimations cancels its own earlier animators, so a repeated call does not
        // stack animations.
        startSuspenseAnimations()
        // Synth suspense tone
        SuspenseSoundGenerator.playSuspense()
        // Cancel previous suspense job in case users clicks the button while the sequence is running
        suspenseJob?.cancel()

        // Pulse sequence of increasing intensity and frequency
        // This launch is cancelled automatically when the fragment is destroyed
        suspenseJob = lifecycleScope.launch {
            val hm = gameService?.hapticsManager
            // The three arrays are read in step by the same index and all hold ten entries. Step 0
            // sends a 250 ms pulse at 0.2 and waits 1000 ms; step 9 sends a 50 ms pulse at 1.0 and
            // waits 100 ms. The waits add up to 5.5 s.
            val delays = longArrayOf(1000, 900, 800, 700, 600, 500, 400, 300, 200, 100)
            val intensities = doubleArrayOf(0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.85, 0.95, 1.0)
            val pulseLengths = longArrayOf(250, 220, 200, 180, 160, 130, 100, 80, 60, 50)

            delays.forEachIndexed { i, delayMs ->
                hm?.sendSuspensePulse(intensities[i], pulseLengths[i])
                delay(delayMs)
            }

            // Check found the treasure or not and update ui appropriately
            val copy = gameViewModel.checkMarkers.toList()
            gameService?.checkTreasure(location, copy)
            // Success is judged from the state read right after checkTreasure returns: Finished
            // plays the success sound, and any other state plays the failure sound.
            if (gameService?.gameState?.value is GameState.Finished) {
                SuspenseSoundGenerator.playRevealSuccess()
            } else {
                SuspenseSoundGenerator.playRevealFailure()
            }

            // Hide radar UI (guard for the case of a fragment detached while animation runs)
            if (isAdded) {
                hideSuspenseOverlay()
                stopSuspenseAnimations()
                checkTreasureButton.isEnabled = true
                checkTreasureButton.text = getString(R.string.btn_check_treasure)
            }
            // Leaves a 200 ms gap between the reveal and the return of the haptic loop.
            delay(200)
            // Resume haptic loop
            if (isAdded) hm?.resumeHaptics()
        }
    }

    /**
     * Starts fully transparent and fades in over 300 ms.
     */
    private fun showSuspenseOverlay() {
        suspenseOverlay.alpha = 0f
        suspenseOverlay.visibility = View.VISIBLE
        suspenseOverlay.animate()
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * Hides the overlay at once, without a fade, and resets alpha to 1.
     */
    private fun hideSuspenseOverlay() {
        stopSuspenseAnimations()
        suspenseOverlay.visibility = View.GONE
        suspenseOverlay.alpha = 1f
    }

    private fun startSuspenseAnimations() {
        // Start radar sweep
        sweepAnimator?.cancel()
        // One full turn every 1.5 s, repeated until cancelled.
        sweepAnimator = ObjectAnimator.ofFloat(radarSweepView, "rotation", 0f, 360f).apply {
            duration = 1500
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            start()
        }

        // Start pulsing ring(s)
        pulseAnimator?.cancel()
        // ObjectAnimator drives only scaleX, between 1 and 1.12 and back over 600 ms each way. The
        // update listener copies the value to scaleY so the ring grows evenly.
        pulseAnimator = ObjectAnimator.ofFloat(radarRing, "scaleX", 1f, 1.12f).apply {
            duration = 600
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                radarRing.scaleY = it.animatedValue as Float
            }
            start()
        }

    }

    /**
     * Besides cancelling, the rotation and scale are reset, so the radar views are back at rest
     * for the next sequence.
     */
    private fun stopSuspenseAnimations() {
        sweepAnimator?.cancel()
        pulseAnimator?.cancel()
        sweepAnimator = null
        pulseAnimator = null

        // Reset visuals
        radarSweepView.rotation = 0f
        radarRing.scaleX = 1f
        radarRing.scaleY = 1f
    }

}
