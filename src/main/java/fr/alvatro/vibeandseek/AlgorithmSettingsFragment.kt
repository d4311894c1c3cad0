/*
 * Lets the user pick and tune a haptic algorithm, then preview it on a map by moving a simulated
 * player along a line due east of a treasure. onStart binds to GameService. When the connection
 * arrives, saved values from SettingsRepository are pushed into the service's gameManager and
 * hapticsManager, the input fields are filled, and text watchers copy later edits to both the
 * service and the repository. The simulate button starts a coroutine that walks the steps of the
 * chosen scenario from 0 to totalSteps, measures each distance, updates the map and status lines,
 * and feeds the distance to hapticsManager.updateHaptics, waiting algoLoop milliseconds between
 * steps. onStop cancels the run and unbinds.
 */
package fr.alvatro.vibeandseek

import android.Manifest
import android.animation.TypeEvaluator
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
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText

import fr.alvatro.vibeandseek.data.SettingsRepository
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameService
import fr.alvatro.vibeandseek.model.haptics.HapticAlgorithm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.cos

class AlgorithmSettingsFragment : BaseMapFragment() {
    /**
     * Non-null and active while a simulation runs; the simulate button decides between start and
     * stop from isActive, and stopSimulation cancels and clears it.
     */
    private var simulationJob: Job? = null
    private var treasureMarker: Marker? = null
    private var playerMarker: Marker? = null
    private var hapticsCircle: Circle? = null
    private var playerCircle: Circle? = null
    private var gameService: GameService? = null
    private var isBound = false
    /**
     * Index of the next position to simulate, from 0 to totalSteps inclusive; the loop advances
     * it, and start and reset set it back to 0.
     */
    private var currentStep = 0
    /**
     * Last step index: a full run visits 13 positions, and each step moves the player 180 / 12 =
     * 15 m.
     */
    private val totalSteps = 12
    /**
     * Replaced by the device's last known location when one arrives; the treasure marker, the
     * haptics circle and every simulated position are placed relative to it.
     */
    private var treasureLatLng: LatLng = LatLng(48.8566, 2.3522) // fallback: Paris
    /**
     * Distance of the previous step, passed to updateHaptics so it can compare movement; null on
     * the first step of each run.
     */
    private var previousSimDistance: Float? = null
    private enum class SimulationScenario { APPROACHING, MOVING_AWAY, STATIC }

    /**
     * Reads the checked chip; when no chip or an unlisted id is checked, the scenario falls back
     * to APPROACHING.
     */
    private fun getScenario(): SimulationScenario {
        return when (chipGroupScenario.checkedChipId) {
            R.id.chip_static -> SimulationScenario.STATIC
            R.id.chip_moving_away -> SimulationScenario.MOVING_AWAY
            else -> SimulationScenario.APPROACHING
        }
    }

    /**
     * Inverse of getScenario; checking a chip fires the chip group listener, which resets the
     * simulation when none is running.
     */
    private fun setScenario(value: SimulationScenario) {
        val id = when (value) {
            SimulationScenario.STATIC -> R.id.chip_static
            SimulationScenario.MOVING_AWAY -> R.id.chip_moving_away
            SimulationScenario.APPROACHING -> R.id.chip_approaching
        }
        chipGroupScenario.check(id)
    }

    private lateinit var btnSimulate: MaterialButton
    private lateinit var chipGroupScenario: ChipGroup

    private lateinit var statusDistance: TextView
    private lateinit var statusIntensity: TextView
    private lateinit var statusStep: TextView
    private lateinit var hapticAlgorithmSpinner: Spinner
    private lateinit var algorithmDescription: TextView
    private lateinit var algoLoopDurationInput: TextInputEditText
    private lateinit var moveThresholdInput: TextInputEditText
    private lateinit var intensityMinInput: TextInputEditText
    private lateinit var intensityMaxInput: TextInputEditText
    private lateinit var btnResetSimulation: MaterialButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_algorithm_settings, container, false)
    }

    /**
     * Binds the views, fills the algorithm spinner, wires the buttons and chips, then tries to
     * move the treasure to the last known location.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bind views
        initMap(R.id.map, R.id.btn_toggle_map_type)
        chipGroupScenario = view.findViewById(R.id.chip_group_scenario)
        btnSimulate = view.findViewById(R.id.btn_simulate)
        btnResetSimulation = view.findViewById(R.id.btn_reset_simulation)
        statusDistance = view.findViewById(R.id.simulation_distance)
        statusIntensity = view.findViewById(R.id.simulation_intensity)
        statusStep = view.findViewById(R.id.simulation_step)
        hapticAlgorithmSpinner = view.findViewById(R.id.spinner_haptic_algorithm)
        algorithmDescription = view.findViewById(R.id.algorithm_description)
        algoLoopDurationInput = view.findViewById(R.id.algo_loop_duration_input)
        moveThresholdInput = view.findViewById(R.id.move_threshold_input)
        intensityMinInput = view.findViewById(R.id.intensity_min_input)
        intensityMaxInput = view.findViewById(R.id.intensity_max_input)

        // Setup haptic algorithm spinner
        hapticAlgorithmSpinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            HapticAlgorithm.algorithms.map { it.name() }.toTypedArray()
        )
        hapticAlgorithmSpinner.adapter.also {
            (it as ArrayAdapter<*>).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // The spinner starts at the saved algorithm, so its initial selection event, which may come
        // before the service connects, keeps the user's choice instead of saving the first one.
        val savedIdx = HapticAlgorithm.algorithms.map { it.name() }.indexOf(SettingsRepository.get().selectedAlgorithmName)
        if (savedIdx >= 0) hapticAlgorithmSpinner.setSelection(savedIdx)
        hapticAlgorithmSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Applies the choice to the service only if it is connected; the repository is always
            // updated, so the connection callback can apply the name later. If no algorithm has
            // that name, the description is cleared.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val name = parent.getItemAtPosition(position).toString()
                gameService?.setHapticAlgorithm(name)
                val repo = SettingsRepository.get()
                repo.selectedAlgorithmName = name
                val algo = HapticAlgorithm.algorithms.find { it.name() == name }
                algorithmDescription.text = algo?.details()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        // Init description for selected algorithm
        run {
            // Sets the description at once instead of waiting for the first selection callback.
            val initName = hapticAlgorithmSpinner.selectedItem?.toString()
            val initAlgo = HapticAlgorithm.algorithms.find { it.name() == initName }
            algorithmDescription.text = initAlgo?.details()
        }

        // Button click listeners
        btnSimulate.setOnClickListener {
            if (simulationJob?.isActive == true) {
                stopSimulation()
            } else {
                startSimulation()
            }
        }

        btnResetSimulation.setOnClickListener {
            resetSimulation()
        }

        // A scenario change while stopped moves the player back to the new scenario's start.
        // During a run it is ignored here, but the loop calls getScenario on every step, so later
        // steps follow the new scenario.
        chipGroupScenario.setOnCheckedStateChangeListener { _, _ ->
            if (simulationJob?.isActive == true) return@setOnCheckedStateChangeListener
            resetSimulation()
        }

        // Get last known location for treasure marker position
        try {
            // Without the permission, or when lastLocation yields null, the treasure stays at the
            // fallback position.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient.lastLocation.addOnSuccessListener { loc: Location? ->
                    loc?.let {
                        treasureLatLng = LatLng(it.latitude, it.longitude)
                        // If the map is not ready yet, setupSimulationMap returns early and
                        // onMapReady builds the map later with this updated location.
                        setupSimulationMap() // Now we have the location, setup the map
                    }
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Gestures and controls are turned off so the view stays on the treasure at the zoom that
     * setupSimulationMap sets.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Disable map gestures for simulation mode
        map.uiSettings.apply {
            isScrollGesturesEnabled = false
            isZoomGesturesEnabled = false
            isTiltGesturesEnabled = false
            isRotateGesturesEnabled = false
            isZoomControlsEnabled = false
            isMapToolbarEnabled = false
            isScrollGesturesEnabledDuringRotateOrZoom = false
        }
        setupSimulationMap()
    }

    /**
     * Can run twice, once from onMapReady and once when the location arrives, so each marker and
     * circle is removed before it is added again, which keeps only one of each.
     */
    private fun setupSimulationMap() {
        val map: GoogleMap = googleMap ?: return
        // Remove previous markers/circles
        treasureMarker?.remove()
        treasureMarker = map.addMarker(
            MarkerOptions()
                .position(treasureLatLng)
                .title("Treasure")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
        )
        treasureMarker?.showInfoWindow()
        hapticsCircle?.remove()
        // The circle's radius is the same DEFAULT_TREASURE_HAPTICS_RADIUS that the simulation
        // passes to updateHaptics as gameRadius.
        hapticsCircle = map.addCircle(
            CircleOptions()
                .center(treasureLatLng)
                .radius(GameManager.DEFAULT_TREASURE_HAPTICS_RADIUS.toDouble())
                .strokeColor(Color.RED)
                .fillColor(MapColors.EXCLUSION_FILL)
        )
        playerMarker?.remove()
        // Start point depends on the scenario: 180 m east when approaching, on the treasure itself
        // when moving away, and 80 m when static.
        val startPos = getSimulatedPosition(0)
        playerMarker = map.addMarker(
            MarkerOptions()
                .position(startPos)
                .title("Player")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        )
        playerMarker?.showInfoWindow()
        // Show info windows on tap
        map.setOnMapClickListener {
            treasureMarker?.showInfoWindow()
            playerMarker?.showInfoWindow()
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(treasureLatLng, 16f))
    }

    // Simulate the player's position east of the treasure for the given step of the current scenario
    private fun getSimulatedPosition(step: Int): LatLng {
        val scenario = getScenario()
        val d0 = 180.0 // largest distance in meters
        // Worked example for step 3 of 12: APPROACHING gives 180 - 180 * 3 / 12 = 135 m,
        // MOVING_AWAY gives 45 m, and STATIC always gives 80 m.
        val currentDistance: Double = when (scenario) {
            SimulationScenario.MOVING_AWAY -> {
                // Move away linearly from the treasure
                (d0 * step.toDouble() / totalSteps)
            }
            SimulationScenario.STATIC -> {
                // Static: always inside 200m but not at exact center
                80.0
            }
            SimulationScenario.APPROACHING -> {
                // Approach linearly toward the treasure
                val stepFraction = step.toDouble() / totalSteps
                d0 - (d0 * stepFraction)
            }
        }
        // 1 degree of longitude ~ 111,320 meters at the equator
        val metersPerDegreeLng = 111320.0 * cos(Math.toRadians(treasureLatLng.latitude))
        val lng = treasureLatLng.longitude + (currentDistance / metersPerDegreeLng)
        // Latitude is unchanged, so every simulated point lies due east of the treasure.
        return LatLng(treasureLatLng.latitude, lng)
    }

    private fun startSimulation() {
        // Ignores a second start during a run; stopSimulation then clears any finished job before
        // the counters are reset.
        if (simulationJob?.isActive == true) return
        stopSimulation()
        currentStep = 0
        previousSimDistance = null
        btnSimulate.text = getString(R.string.btn_stop_simulation)
        // The loop runs on the IO dispatcher, and every view and map change switches to Main
        // through withContext.
        simulationJob = lifecycleScope.launch(Dispatchers.IO) {
            val gameRadius = GameManager.DEFAULT_TREASURE_HAPTICS_RADIUS
            // isActive and the cancellable delay let stopSimulation end the loop between steps.
            while (isActive && currentStep <= totalSteps) {
                val playerPos = getSimulatedPosition(currentStep)
                val results = FloatArray(1)
                // The distance is measured between the two points rather than taken from the
                // planned value, so it is what a real location update would give.
                Location.distanceBetween(
                    treasureLatLng.latitude, treasureLatLng.longitude,
                    playerPos.latitude, playerPos.longitude,
                    results
                )
                val distance = results[0]
                // Read on every step, so edits made during a run apply from the next step; when
                // the service is unbound the fallbacks are 3000 ms, 2, 0 % and 100 %.
                val algoLoop = gameService?.gameManager?.algoLoopDuration ?: 3000L
                val moveThreshold = gameService?.gameManager?.moveThreshold ?: 2f
                val minP = gameService?.gameManager?.intensityMinPercent ?: 0
                val maxP = gameService?.gameManager?.intensityMaxPercent ?: 100
                withContext(Dispatchers.Main) {
                    animateMarker(playerPos, 500L)
                    playerCircle?.remove()
                    // The circle is centred on the player with the current distance as its radius,
                    // so its edge passes through the treasure.
                    playerCircle = googleMap?.addCircle(
                        CircleOptions()
                            .center(playerPos)
                            .radius(distance.toDouble())
                            .strokeColor(Color.BLUE)
                            .fillColor(Color.TRANSPARENT)
                    )
                    statusDistance.text = getString(R.string.simulation_distance_format, "%.1f".format(distance))
                    statusStep.text = getString(R.string.simulation_step_format, currentStep, totalSteps)
                }
                // When the service is not bound, no haptics are produced, but the map and status
                // lines still update.
                gameService?.hapticsManager?.updateHaptics(
                    distance,
                    previousSimDistance,
                    gameRadius,
                    algoLoop,
                    moveThreshold,
                    minP,
                    maxP
                )
                previousSimDistance = distance
                currentStep++
                if (currentStep <= totalSteps) {
                    delay(algoLoop)
                }
            }
            // withContext throws on a cancelled job, so this closing block runs only after all
            // steps finish; a cancelled run is reset by stopSimulation instead.
            withContext(Dispatchers.Main) {
                gameService?.hapticsManager?.setIntensity(0.0)
                statusIntensity.text = getString(R.string.simulation_intensity_format, 0)
                statusStep.text = getString(R.string.simulation_step_format, 0, totalSteps)
                btnSimulate.text = getString(R.string.btn_start_simulation)
            }
        }
    }


    /**
     * Does nothing if the player marker has not been created yet; the duration is capped at 500
     * ms, which is what the loop passes.
     */
    private fun animateMarker(to: LatLng, duration: Long = 300L) {
        val marker = playerMarker ?: return
        val start = marker.position
        val animator = ValueAnimator.ofObject(LatLngEvaluator(), start, to)
        animator.addUpdateListener { valueAnimator ->
            marker.position = valueAnimator.animatedValue as LatLng
        }
        animator.duration = duration.coerceAtMost(500L)
        animator.start()
    }

    // LatLng interpolator for smooth movement
    private class LatLngEvaluator : TypeEvaluator<LatLng> {
        /**
         * Straight-line interpolation of each coordinate: fraction 0.5 between longitudes 2.3522
         * and 2.3546 gives 2.3534. If one end is null it returns the other end, and if both are
         * null it returns 0,0.
         */
        override fun evaluate(fraction: Float, startValue: LatLng?, endValue: LatLng?): LatLng {
            val ls = startValue ?: return endValue ?: LatLng(0.0, 0.0)
            val le = endValue ?: return startValue
            val lat = ls.latitude + (le.latitude - ls.latitude) * fraction
            val lng = ls.longitude + (le.longitude - ls.longitude) * fraction
            return LatLng(lat, lng)
        }
    }

    /**
     * Also runs when nothing is active, and then only resets the button and sets the intensity to
     * zero.
     */
    private fun stopSimulation() {
        simulationJob?.cancel()
        simulationJob = null
        btnSimulate.text = getString(R.string.btn_start_simulation)
        gameService?.hapticsManager?.setIntensity(0.0)
    }

    /**
     * Stops any run and puts the marker, step counter and status lines back at step 0 of the
     * current scenario; "--" marks a distance that has not been measured yet.
     */
    private fun resetSimulation() {
        stopSimulation()
        currentStep = 0
        previousSimDistance = null
        val startPos = getSimulatedPosition(0)
        playerMarker?.position = startPos
        playerMarker?.setTitle("Player")
        playerCircle?.remove()
        playerCircle = null
        playerMarker?.showInfoWindow()
        treasureMarker?.showInfoWindow()
        statusDistance.text = getString(R.string.simulation_distance_format, "--")
        statusIntensity.text = getString(R.string.simulation_intensity_format, 0)
        statusStep.text = getString(R.string.simulation_step_format, 0, totalSteps)
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast relies on GameService returning its LocalBinder, which means the service
            // runs in this process.
            val binder = service as GameService.LocalBinder
            gameService = binder.getService()
            isBound = true
            // Mirror the live haptic intensity in the status line
            viewLifecycleOwner.lifecycleScope.launch {
                gameService?.hapticsManager?.currentIntensity?.collect { intensity ->
                    statusIntensity.text = getString(R.string.simulation_intensity_format, (intensity * 100).toInt())
                }
            }
            // Load and set settings after service is ready
            val repo = SettingsRepository.get()
            // The minimum and maximum percentages go to both gameManager and hapticsManager,
            // because each keeps its own copy.
            gameService?.gameManager?.algoLoopDuration = repo.algoLoopDuration
            gameService?.gameManager?.moveThreshold = repo.moveThreshold
            gameService?.gameManager?.intensityMinPercent = repo.intensityMinPercent
            gameService?.gameManager?.intensityMaxPercent = repo.intensityMaxPercent
            gameService?.hapticsManager?.intensityMinPercent = repo.intensityMinPercent
            gameService?.hapticsManager?.intensityMaxPercent = repo.intensityMaxPercent
            gameService?.setHapticAlgorithm(repo.selectedAlgorithmName)
            // The fields are filled before any watcher is attached, so loading them does not write
            // the same values back.
            algoLoopDurationInput.setText(repo.algoLoopDuration.toString())
            moveThresholdInput.setText(repo.moveThreshold.toString())
            intensityMinInput.setText(repo.intensityMinPercent.toString())
            intensityMaxInput.setText(repo.intensityMaxPercent.toString())
            // Listen for changes
            algoLoopDurationInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Empty or non-numeric text is ignored, and the last valid value stays in
                    // force.
                    val value = s?.toString()?.toLongOrNull() ?: return
                    gameService?.gameManager?.algoLoopDuration = value
                    SettingsRepository.get().algoLoopDuration = value
                }
            })
            moveThresholdInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val value = s?.toString()?.toFloatOrNull() ?: return
                    gameService?.gameManager?.moveThreshold = value
                    SettingsRepository.get().moveThreshold = value
                }
            })
            intensityMinInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val value = s?.toString()?.toIntOrNull() ?: return
                    gameService?.gameManager?.intensityMinPercent = value
                    gameService?.hapticsManager?.intensityMinPercent = value
                    SettingsRepository.get().intensityMinPercent = value
                }
            })
            intensityMaxInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val value = s?.toString()?.toIntOrNull() ?: return
                    gameService?.gameManager?.intensityMaxPercent = value
                    gameService?.hapticsManager?.intensityMaxPercent = value
                    SettingsRepository.get().intensityMaxPercent = value
                }
            })
        }
        // Clears the service reference, so every later gameService?. call does nothing until the
        // service reconnects.
        override fun onServiceDisconnected(name: ComponentName?) {
            isBound = false
            gameService = null

        }
    }
    /**
     * BIND_AUTO_CREATE creates the service if it is not running; bindService's result is stored in
     * isBound so onStop knows whether to unbind.
     */
    override fun onStart() {
        super.onStart()
        Intent(requireContext(), GameService::class.java).also { intent ->
            isBound = requireContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the simulation before unbinding, so the run does not keep driving haptics while
        // the fragment is not visible.
        stopSimulation()
        // unbindService throws for a connection that is not bound, so it is only called after a
        // successful bindService.
        if (isBound) {
            requireContext().unbindService(connection)
            isBound = false
        }
    }
}
