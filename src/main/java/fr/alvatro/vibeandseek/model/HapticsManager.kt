/*
 * Connects to a device server over a websocket client and drives the vibrate, rotate and oscillate
 * outputs of every connected device from distance readings. Client callbacks keep the device list
 * in a state flow, and every intensity change ends in sendIntensity, which records the value and
 * sends it to each listed device on the IO dispatcher. updateHaptics starts a new algorithm run
 * only once the job returned by the previous run has finished, and signals each new cycle. Public
 * methods launch their work in the given scope and return before devices are updated.
 */
package fr.alvatro.vibeandseek.model

import fr.alvatro.vibeandseek.model.haptics.HapticAlgorithm
import fr.alvatro.vibeandseek.model.haptics.HapticContext
import fr.alvatro.vibeandseek.model.haptics.KtorButtplugClientWSClient
import fr.alvatro.vibeandseek.model.haptics.PulseAndSlowDecreaseAlgorithm
import io.github.blackspherefollower.buttplug4j.client.ButtplugClientDevice
import io.github.blackspherefollower.buttplug4j.client.ButtplugOutput
import java.net.URI
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Every coroutine here runs in this scope, so cancelling it also stops pending device commands and
 * the victory loop.
 */
class HapticsManager(private val scope: CoroutineScope) {
    private var victoryVibrationJob: Job? = null
    companion object {
        private const val CLIENT_NAME = "Vibe And Seek"
    }

    private val client = KtorButtplugClientWSClient(
        CLIENT_NAME
    )

    private val _connectedDevices = MutableStateFlow<List<ButtplugClientDevice>>(emptyList())
    val connectedDevices: StateFlow<List<ButtplugClientDevice>> = _connectedDevices.asStateFlow()

    val isConnected: StateFlow<Boolean> = client.isConnected

    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    private val _connectionError = MutableStateFlow<String?>(null)
    val connectionError: StateFlow<String?> = _connectionError.asStateFlow()

    /**
     * Starts true, so haptics run until pauseHaptics is called; only setIntensity checks it, while
     * sendIntensity callers and testDevice ignore it.
     */
    private var _isPlaying = MutableStateFlow(true)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    /**
     * The one-slot buffer lets tryEmit in updateHaptics hold a signal for a slow collector without
     * suspending; further emits are dropped until it drains.
     */
    private val _hapticCycle = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val hapticCycle: SharedFlow<Unit> = _hapticCycle.asSharedFlow()

    private var hapticAlgorithm: HapticAlgorithm = PulseAndSlowDecreaseAlgorithm()

    /**
     * Used as defaults by updateHaptics when the caller passes no range; no bounds are checked
     * here.
     */
    var intensityMinPercent: Int = 0
    var intensityMaxPercent: Int = 100

    private val _currentIntensity = MutableStateFlow(0.0)
    val currentIntensity: StateFlow<Double> = _currentIntensity.asStateFlow()

    init {
        // Null devices from the client are ignored, and the update appends without checking
        // whether that index is already listed.
        client.setDeviceAddedHandler { device ->
            if (device != null) {
                Timber.i("Device added: ${device.displayName} - ${device.deviceIndex}")
                _connectedDevices.update { it + device }
            }
        }
        // Removes every listed entry whose deviceIndex matches.
        client.setDeviceRemovedHandler { deviceIndex ->
            _connectedDevices.update { it.filter { d -> d.deviceIndex != deviceIndex } }
        }
    }

    fun setHapticAlgorithm(algorithm: HapticAlgorithm) {
        hapticAlgorithm = algorithm
    }

    /**
     * Once connected this acts as a toggle: a call while scanning stops the scan, otherwise it
     * starts one. Failures, including a malformed address, are written to connectionError instead
     * of being thrown.
     */
    fun connectAndScan(address: String) {
        _connectionError.value = null
        scope.launch {
            try {
                val uri = try {
                    URI(address)
                } catch (e: Exception) {
                    _connectionError.value = "Invalid URI: $address"
                    return@launch
                }

                if (isConnected.value) {
                    if (isScanning.value) {
                        Timber.d("Already connected and scanning, stopping scan...")
                        stopScanning()
                    } else {
                        Timber.d("Already connected, scanning...")
                        startScanning()
                    }
                } else {
                    // connect is run on IO and completes before scanning is launched, so scanning
                    // never starts on an unconnected client.
                    withContext(Dispatchers.IO) {
                        client.connect(uri)
                    }
                    startScanning()
                }
            } catch (e: Exception) {
                Timber.e(e, "Connection failed: ${e.message}")
                _connectionError.value = e.message ?: "Connection failed"
            }
        }
    }

    /**
     * Local state is cleared before the client call, so the device list and scan flag reset even
     * when disconnect throws.
     */
    fun disconnect() {
        scope.launch {
            try {
                _isScanning.value = false
                _connectedDevices.value = emptyList()
                client.disconnect()
                Timber.i("Disconnected")
            } catch (e: Exception) {
                Timber.e(e, "Error during disconnect")
            }
        }
    }

    fun startScanning() {
        scope.launch {
            // Set before the client call and reset only if starting the scan throws.
            _isScanning.value = true
            withContext(Dispatchers.IO) {
                try {
                    client.startScanning()
                } catch (e: Exception) {
                    Timber.e(e, "Error starting scan")
                    _isScanning.value = false
                }
            }
        }
    }

    fun stopScanning() {
        scope.launch {
            _isScanning.value = false
            withContext(Dispatchers.IO) {
                try {
                    client.stopScanning()
                } catch (e: Exception) {
                    Timber.e(e, "Error stopping scan")
                }
            }
        }
    }

    fun pauseHaptics() {
        _isPlaying.value = false
    }

    fun resumeHaptics() {
        _isPlaying.value = true
    }

    /**
     * While paused the argument is replaced by 0.0, so currentIntensity also reads 0.
     */
    fun setIntensity(intensity: Double) {
        if (!_isPlaying.value) {
            sendIntensity(0.0)
            return
        }
        sendIntensity(intensity)
    }

    private fun sendIntensity(intensity: Double) {
        _currentIntensity.value = intensity
        
        // The value is sent unchanged, e.g. 0.75 becomes 0.75f for every output; no min/max
        // percent scaling happens at this step.
        val scalar = intensity.toFloat()
        scope.launch(Dispatchers.IO) {
            try {
                // Reads the list when the coroutine runs; the catch wraps the whole loop, so an
                // exception from one device skips the devices after it.
                connectedDevices.value.forEach { device ->
                    if (device.hasOutput(ButtplugOutput.VIBRATE)) {
                        device.runVibrateFloat(scalar)
                    }
                    if (device.hasOutput(ButtplugOutput.ROTATE)) {
                        device.runRotateFloat(scalar)
                    }
                    if (device.hasOutput(ButtplugOutput.OSCILLATE)) {
                        device.runOscillateFloat(scalar)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error setting scalar level")
            }
        }
    }

    private var _lastJob: Job? = null

    fun updateHaptics(
        currentDistance: Float,
        previousDistance: Float?,
        treasureHapticsRadius: Float,
        algoLoopDuration: Long,
        moveThreshold: Float,
        intensityMinPercent: Int = this.intensityMinPercent,
        intensityMaxPercent: Int = this.intensityMaxPercent
    ) {
        // A cycle is new when no job exists yet or the last one has completed; calls during a
        // running job build a context but change nothing.
        val isNewCycle = _lastJob == null || _lastJob!!.isCompleted || _lastJob!!.isCancelled

        val context = HapticContext(
            hapticsManager = this,
            scope = scope,
            currentDistance = currentDistance,
            previousDistance = previousDistance,
            treasureHapticsRadius = treasureHapticsRadius,
            isLoopFinished = isNewCycle,
            algoLoopDuration = algoLoopDuration,
            moveThreshold = moveThreshold,
            intensityMinPercent = intensityMinPercent,
            intensityMaxPercent = intensityMaxPercent
        )

        if (isNewCycle) {
            // The algorithm returns the job it started, which gates the next cycle; a job that is
            // already complete lets the very next call start another cycle.
            _lastJob = hapticAlgorithm.execute(context)
            _hapticCycle.tryEmit(Unit)
        }
    }

    fun startVictoryVibration() {
        // Cancels any earlier loop first so only one victory loop runs at a time.
        stopVictoryVibration()
        victoryVibrationJob = scope.launch(Dispatchers.IO) {
            while (isActive) { // Use isActive to allow for cancellation
                // Intensity is drawn from [0.3, 1.0) and each step lasts 50 to 199 ms, e.g. 0.62
                // for 130 ms.
                val randomIntensity = Random.nextDouble(0.3, 1.0)
                // Goes through sendIntensity, so it keeps vibrating even while haptics are paused.
                sendIntensity(randomIntensity)
                val randomDuration = Random.nextLong(50, 200).milliseconds
                delay(randomDuration)
            }
        }
    }

    fun stopVictoryVibration() {
        // Cancellation takes effect at the loop's next delay or isActive check.
        victoryVibrationJob?.cancel()
        victoryVibrationJob = null
        // Stop the vibration immediately
        scope.launch(Dispatchers.IO) {
            sendIntensity(0.0)
        }
    }

    /**
     * The trailing zero is sent after durationMs regardless of any intensity set by other code in
     * the meantime.
     */
    fun sendSuspensePulse(intensity: Double, durationMs: Long = 150L) {
        scope.launch(Dispatchers.IO) {
            sendIntensity(intensity)
            delay(durationMs)
            sendIntensity(0.0)
        }
    }

    fun stopVibrationLoop() {
        scope.launch(Dispatchers.IO) {
            // Goes through setIntensity, so the result is 0 whether or not haptics are paused.
            setIntensity(0.0)
        }
    }

    /**
     * Uses setIntensity, so while paused both steps send 0 and no movement occurs.
     */
    fun testDevices() {
        scope.launch(Dispatchers.IO) {
            Timber.v("Test devices at 0.5")
            setIntensity(0.5)
            delay(300.milliseconds)
            setIntensity(0.0)
        }
    }

    /**
     * Commands this one device directly, bypassing currentIntensity and the pause flag; an
     * exception skips the commands after it, including the stop commands.
     */
    fun testDevice(device: ButtplugClientDevice) {
        scope.launch(Dispatchers.IO) {
            Timber.v("Test device ${device.displayName} at 0.5")
            try {
                if (device.hasOutput(ButtplugOutput.VIBRATE)) device.runVibrateFloat(0.5f)
                if (device.hasOutput(ButtplugOutput.ROTATE)) device.runRotateFloat(0.5f)
                if (device.hasOutput(ButtplugOutput.OSCILLATE)) device.runOscillateFloat(0.5f)
                delay(300.milliseconds)
                if (device.hasOutput(ButtplugOutput.VIBRATE)) device.runVibrateFloat(0.0f)
                if (device.hasOutput(ButtplugOutput.ROTATE)) device.runRotateFloat(0.0f)
                if (device.hasOutput(ButtplugOutput.OSCILLATE)) device.runOscillateFloat(0.0f)
            } catch (e: Exception) {
                Timber.e(e, "Error testing device ${device.displayName}")
            }
        }
    }
}
