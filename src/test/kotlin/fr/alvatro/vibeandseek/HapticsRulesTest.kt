package fr.alvatro.vibeandseek

import android.os.SystemClock
import fr.alvatro.vibeandseek.model.HapticsManager
import fr.alvatro.vibeandseek.model.haptics.DistanceAsIntensityAlgorithm
import fr.alvatro.vibeandseek.model.haptics.DistancePulseAlgorithm
import fr.alvatro.vibeandseek.model.haptics.HapticAlgorithm
import fr.alvatro.vibeandseek.model.haptics.HapticContext
import fr.alvatro.vibeandseek.model.haptics.PulseAndSlowDecreaseAlgorithm
import fr.alvatro.vibeandseek.model.haptics.SmoothRampAlgorithm
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The haptic algorithms and HapticsManager's cycle and pause rules, on a main-looper scope whose
 * clock the test advances; levels are recorded with their times from currentIntensity (no toy).
 * Haptics radius 200 m, 1 s loop, 2 m move threshold.
 */
@RunWith(RobolectricTestRunner::class)
class HapticsRulesTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val hm = HapticsManager(scope)
    private val levels = mutableListOf<Pair<Long, Double>>()
    private var t0 = 0L

    init {
        scope.launch(Dispatchers.Unconfined) {
            hm.currentIntensity.collect { levels += (SystemClock.uptimeMillis() - t0) to it }
        }
    }

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun pulseAndFadeApproachingMovingAwayAndStandingStill() {
        val algo = PulseAndSlowDecreaseAlgorithm()
        // Approaching (100 m -> 50 m): 1000 / 280 = 3 pulses of 186 ms at 20 % + 60 % * 0.75.
        assertEquals(listOf(0L to 0.65, 186L to 0.0, 279L to 0.65, 465L to 0.0, 558L to 0.65, 744L to 0.0),
            play(algo, current = 50f, previous = 100f, min = 20, max = 80))
        // Moving away (50 m -> 100 m): ten 100 ms steps fading from the bounded 0.5, then 0.
        assertEquals((0..9).map { i -> i * 100L to round(0.2 + 0.6 * 0.5 * (1 - i / 10.0)) } + (1000L to 0.0),
            play(algo, current = 100f, previous = 50f, min = 20, max = 80))
        // Standing still (moved under the 2 m threshold): off, on for a third of the loop, off.
        assertEquals(listOf(333L to round(0.2 + 0.6 * 0.495), 666L to 0.0),
            play(algo, current = 101f, previous = 100f, min = 20, max = 80))
        // Nothing without a previous distance or beyond the haptics radius.
        assertTrue(play(algo, current = 50f, previous = null).isEmpty())
        assertTrue(play(algo, current = 250f, previous = 300f).isEmpty())
    }

    @Test
    fun distancePulseAndDistanceAsIntensity() {
        // 100 m: intensity 0.5, pulses of 600 - 575 * 0.5 = 312 ms, (1000 - 100) / 312 = 2 of them.
        assertEquals(listOf(0L to 0.5, 156L to 0.25, 312L to 0.5, 468L to 0.25, 624L to 0.0),
            play(DistancePulseAlgorithm(), current = 100f, previous = 120f))
        // The level is the intensity and is held.
        assertEquals(listOf(0L to 0.75), play(DistanceAsIntensityAlgorithm(), current = 50f, previous = 40f))
    }

    @Test
    fun smoothRampUpDownAndHold() {
        val algo = SmoothRampAlgorithm()
        // Approaching: 36 steps of 25 ms up to 0.75, then off at 900 ms.
        val up = play(algo, current = 50f, previous = 100f)
        assertEquals(37, up.size)
        assertEquals(0L to round(0.75 / 36), up.first())
        assertEquals(875L to 0.75, up[35])
        assertEquals(900L to 0.0, up.last())
        assertTrue(up.dropLast(1).zipWithNext().all { (a, b) -> b.second > a.second })
        // Moving away, and a first reading without a previous distance, ramp down from the target.
        for (previous in listOf(50f, null)) {
            val down = play(algo, current = 100f, previous = previous)
            assertEquals(0L to round(0.5 - 0.5 / 36), down.first())
            assertTrue(down.zipWithNext().all { (a, b) -> b.second < a.second })
            assertEquals(0.0, down.last().second, 1e-9)
        }
        // Standing still: half the target held for the loop minus 100 ms.
        assertEquals(listOf(0L to round(0.495 / 2), 900L to 0.0), play(algo, current = 101f, previous = 100f))
    }

    @Test
    fun clampIntensityBounds() {
        val algo: HapticAlgorithm = PulseAndSlowDecreaseAlgorithm()
        val bounded = context(min = 20, max = 80)
        assertEquals(0.0, algo.clampIntensity(0.0, bounded), 0.0)
        assertEquals(0.0, algo.clampIntensity(-0.3, bounded), 0.0)
        assertEquals(0.2, algo.clampIntensity(1e-9, bounded), 1e-6)
        assertEquals(0.5, algo.clampIntensity(0.5, bounded), 1e-9)
        assertEquals(0.8, algo.clampIntensity(1.0, bounded), 1e-9)
        assertEquals(0.8, algo.clampIntensity(1.7, bounded), 1e-9)
        // Percentages outside 0..100 are brought back into it.
        assertEquals(1.0, algo.clampIntensity(1.0, context(min = -10, max = 150)), 1e-9)
        assertEquals(1.0, algo.computeIntensity(0f, 200f), 0.0)
        assertEquals(0.75, algo.computeIntensity(50f, 200f), 1e-9)
        assertEquals(0.0, algo.computeIntensity(300f, 200f), 0.0)
    }

    @Test
    fun oneCycleAtATime() {
        var cycles = 0
        scope.launch(Dispatchers.Unconfined) { hm.hapticCycle.collect { cycles++ } }
        hm.setHapticAlgorithm(DistancePulseAlgorithm())
        start()
        hm.updateHaptics(100f, null, 200f, 1000L, 2f, 0, 100)
        // A fix arriving while the cycle runs is not seen; once it is over, the next one starts.
        hm.updateHaptics(20f, 100f, 200f, 1000L, 2f, 0, 100)
        AppHarness.advance(1000)
        assertEquals(listOf(0.5, 0.25, 0.5, 0.25, 0.0), levels.map { it.second })
        assertEquals(1, cycles)
        hm.updateHaptics(20f, 100f, 200f, 1000L, 2f, 0, 100)
        AppHarness.advance(1000)
        assertEquals(0.9, levels[5].second, 1e-6)
        assertEquals(2, cycles)
    }

    @Test
    fun pauseSendsZerosAndResumePlaysAgain() {
        hm.pauseHaptics()
        hm.setIntensity(0.7)
        assertEquals(0.0, hm.currentIntensity.value, 0.0)
        hm.resumeHaptics()
        hm.setIntensity(0.7)
        assertEquals(0.7, hm.currentIntensity.value, 0.0)
        hm.setIntensity(0.0)

        // A ramp paused midway sends zeros, then goes on from where it was.
        start()
        SmoothRampAlgorithm().execute(context(current = 50f, previous = 100f))
        AppHarness.advance(240)
        assertEquals(10 * 0.75 / 36, levels.last().second, 1e-9)
        hm.pauseHaptics()
        AppHarness.advance(250)
        assertEquals(250L to 0.0, levels.last())
        hm.resumeHaptics()
        AppHarness.advance(25)
        assertEquals(11 * 0.75 / 36, levels.last().second, 1e-9)
    }

    private fun context(current: Float = 0f, previous: Float? = null, min: Int = 0, max: Int = 100) =
        HapticContext(hm, scope, current, previous, 200f, true, 1000L, 2f, min, max)

    private fun start() {
        AppHarness.idle()
        levels.clear()
        t0 = SystemClock.uptimeMillis()
    }

    /** Runs one cycle of [algo] to its end; the levels it set, with their times, rounded. */
    private fun play(algo: HapticAlgorithm, current: Float, previous: Float?, min: Int = 0, max: Int = 100): List<Pair<Long, Double>> {
        start()
        val job = algo.execute(context(current, previous, min, max))
        AppHarness.advance(1500)
        assertTrue(job.isCompleted)
        return levels.map { (t, level) -> t to round(level) }
    }

    private fun round(level: Double) = (level * 1e6).roundToLong() / 1e6
}
