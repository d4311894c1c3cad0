package fr.alvatro.vibeandseek

import android.content.ComponentName
import android.location.Location
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import fr.alvatro.vibeandseek.data.SettingsRepository
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameService
import fr.alvatro.vibeandseek.model.haptics.HapticAlgorithm
import fr.alvatro.vibeandseek.stubs.intiface.IntifaceStandIn
import kotlin.math.roundToInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The algorithms tab (job 12): algorithm choice, settings and the haptic simulation. */
@RunWith(RobolectricTestRunner::class)
class AlgorithmSettingsTest {
    private val intiface = IntifaceStandIn().start()
    private lateinit var h: AppHarness

    @After
    fun tearDown() {
        h.stop()
        intiface.stop()
    }

    private fun openAlgorithmsTab() {
        h.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_graph_algorithms
        AppHarness.idle()
        assertTrue(h.currentFragment is AlgorithmSettingsFragment)
    }

    private fun connectToys() {
        h.gameService.hapticsManager.connectAndScan(intiface.url)
        AppHarness.waitFor { h.gameService.hapticsManager.connectedDevices.value.size == 3 }
    }

    private fun select(name: String) {
        val spinner = h.view<Spinner>(R.id.spinner_haptic_algorithm)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name })
        AppHarness.idle()
    }

    private fun type(id: Int, text: String) = h.view<TextInputEditText>(id).setText(text)
    private fun text(id: Int) = h.view<TextView>(id).text.toString()
    private fun str(id: Int, vararg args: Any) = h.activity.getString(id, *args)
    private val map: GoogleMap get() = (h.currentFragment as BaseMapFragment).googleMap!!
    private fun marker(title: String) = map.markers.single { it.title == title }.position
    private fun playerDistance(): Float {
        val (p, t) = marker("Player") to marker("Treasure")
        return FloatArray(1).also { Location.distanceBetween(p.latitude, p.longitude, t.latitude, t.longitude, it) }[0]
    }
    private fun number(text: String) = Regex("[0-9]+[.,][0-9]").find(text)!!.value.replace(',', '.').toDouble()

    /** Runs the main looper, advancing its clock (marker animations), until [condition] holds. */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 15 s")
            AppHarness.advance(20)
            Thread.sleep(5)
        }
    }

    /** Oscillate levels received by toy 2 (one output: one record per level sent). */
    private fun toyLevels() = intiface.history().filter { it.deviceIndex == 2L }.map { it.level }

    @Test
    fun selectAlgorithmChangeSettingsAndRunTheSimulation() {
        h = AppHarness().start()
        h.sendFix(45.0, 5.0)
        connectToys()
        openAlgorithmsTab()

        val spinner = h.view<Spinner>(R.id.spinner_haptic_algorithm)
        assertEquals(listOf("Pulse & Fade", "Distance Pulse", "Distance as Intensity", "Smooth Ramp"),
            (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        select("Distance as Intensity")
        assertEquals(HapticAlgorithm.algorithms[2].details(), text(R.id.algorithm_description))
        assertEquals("Distance as Intensity", SettingsRepository.get().selectedAlgorithmName)

        val repo = SettingsRepository.get()
        val game = GameManager.instance
        type(R.id.algo_loop_duration_input, "300")
        type(R.id.algo_loop_duration_input, "3s") // unparsable: ignored
        type(R.id.move_threshold_input, "5.5")
        type(R.id.intensity_min_input, "10")
        type(R.id.intensity_max_input, "90")
        type(R.id.intensity_max_input, "")
        assertEquals(listOf(300L, 5.5f, 10, 90), listOf(game.algoLoopDuration, game.moveThreshold, game.intensityMinPercent, game.intensityMaxPercent))
        assertEquals(listOf(10, 90), listOf(h.gameService.hapticsManager.intensityMinPercent, h.gameService.hapticsManager.intensityMaxPercent))
        assertEquals(listOf(300L, 5.5f, 10, 90), listOf(repo.algoLoopDuration, repo.moveThreshold, repo.intensityMinPercent, repo.intensityMaxPercent))

        // The treasure is at the last known position, the player starts 180 m east of it.
        assertEquals(LatLng(45.0, 5.0), marker("Treasure"))
        assertEquals(180.0, playerDistance().toDouble(), 1.0)
        h.view<MaterialButton>(R.id.btn_simulate).performClick()
        assertEquals(str(R.string.btn_stop_simulation), text(R.id.btn_simulate))
        // Distance as Intensity sends 1 - d/200 every step: 180 m, 165 m, 150 m -> 0.1, 0.175, 0.25.
        // (starting first stops a previous run: one 0, sent on its own coroutine, so it may
        // reach the toy just before or just after the first step)
        runUntil { toyLevels().size >= 4 }
        val first = toyLevels().take(4).toMutableList()
        assertTrue(first.remove(0.0))
        first.zip(listOf(0.1, 0.175, 0.25)).forEach { (got, want) -> assertEquals(want, got, 0.01) }
        assertTrue(playerDistance() < 170f)
        val shownDistance = number(text(R.id.simulation_distance))
        assertTrue(shownDistance < 170.0)
        // Approaching: step k is at 180 - 15 k metres.
        assertEquals(str(R.string.simulation_step_format, ((180 - shownDistance) / 15).roundToInt(), 12), text(R.id.simulation_step))
        val live = h.gameService.hapticsManager.currentIntensity.value
        assertTrue(live > 0.0)
        assertEquals(str(R.string.simulation_intensity_format, (live * 100).toInt()), text(R.id.simulation_intensity))

        // Stop: the toys are zeroed and no further step runs.
        h.view<MaterialButton>(R.id.btn_simulate).performClick()
        assertEquals(str(R.string.btn_start_simulation), text(R.id.btn_simulate))
        runUntil { intiface.levels(2)["Oscillate"] == 0.0 }
        val steps = toyLevels().size
        val shown = text(R.id.simulation_distance)
        assertEquals(0.0, h.gameService.hapticsManager.currentIntensity.value, 0.0)
        Thread.sleep(700) // past two steps of the 300 ms loop
        AppHarness.advance(600)
        assertEquals(steps, toyLevels().size)
        assertEquals(shown, text(R.id.simulation_distance))

        // Reset: the player is back at the start and the status line is cleared.
        h.view<MaterialButton>(R.id.btn_reset_simulation).performClick()
        assertEquals(str(R.string.simulation_distance_format, "--"), text(R.id.simulation_distance))
        assertEquals(str(R.string.simulation_step_format, 0, 12), text(R.id.simulation_step))
        assertEquals(180.0, playerDistance().toDouble(), 1.0)
    }

    @Test
    fun settingsStartAtDefaultsAndSurviveARestart() {
        h = AppHarness().start()
        openAlgorithmsTab()
        val inputs = listOf(R.id.algo_loop_duration_input, R.id.move_threshold_input, R.id.intensity_min_input, R.id.intensity_max_input)
        assertEquals(listOf("3000", "2.0", "15", "50"), inputs.map { text(it) })
        assertEquals("Pulse & Fade", h.view<Spinner>(R.id.spinner_haptic_algorithm).selectedItem)

        inputs.zip(listOf("1200", "4.5", "20", "80")).forEach { (id, value) -> type(id, value) }
        select("Smooth Ramp")
        h.stop()

        // A new process: GameManager starts from its defaults, only the preferences remain.
        GameManager.instance.apply { algoLoopDuration = 3000L; moveThreshold = 2f; intensityMinPercent = 15; intensityMaxPercent = 50 }
        h = AppHarness().start()
        val game = GameManager.instance
        assertEquals(listOf(1200L, 4.5f, 20, 80), listOf(game.algoLoopDuration, game.moveThreshold, game.intensityMinPercent, game.intensityMaxPercent))
        assertEquals(listOf(20, 80), listOf(h.gameService.hapticsManager.intensityMinPercent, h.gameService.hapticsManager.intensityMaxPercent))
        openAlgorithmsTab()
        assertEquals(listOf("1200", "4.5", "20", "80"), inputs.map { text(it) })
        assertEquals("Smooth Ramp", h.view<Spinner>(R.id.spinner_haptic_algorithm).selectedItem)
        assertEquals(HapticAlgorithm.algorithms[3].details(), text(R.id.algorithm_description))

        // Opened again while the service has not connected: the spinner's first selection keeps
        // the saved choice.
        shadowOf(h.app).declareComponentUnbindable(ComponentName(h.app, GameService::class.java))
        h.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_graph_settings
        AppHarness.idle()
        openAlgorithmsTab()
        assertEquals("Smooth Ramp", h.view<Spinner>(R.id.spinner_haptic_algorithm).selectedItem)
        assertEquals("Smooth Ramp", SettingsRepository.get().selectedAlgorithmName)
    }

    @Test
    fun simulatedDistancesPerScenarioAndLeavingTheScreenStops() {
        h = AppHarness().start() // no fix: the treasure falls back to Paris
        connectToys()
        openAlgorithmsTab()
        select("Distance as Intensity")
        type(R.id.algo_loop_duration_input, "50")
        assertEquals(LatLng(48.8566, 2.3522), marker("Treasure"))

        val shown = mutableListOf<String>()
        h.view<TextView>(R.id.simulation_distance).doAfterTextChanged { shown += it.toString() }
        fun run(chip: Int): List<Double> {
            h.view<TextView>(chip).performClick() // changing the scenario while stopped resets
            assertEquals(str(R.string.simulation_distance_format, "--"), text(R.id.simulation_distance))
            shown.clear()
            h.view<MaterialButton>(R.id.btn_simulate).performClick()
            runUntil { text(R.id.btn_simulate) == str(R.string.btn_start_simulation) }
            return shown.map { number(it) }
        }
        fun assertSteps(expected: List<Double>, got: List<Double>) {
            assertEquals(13, got.size)
            expected.zip(got).forEach { (want, was) -> assertEquals(want, was, 0.5) }
        }
        assertSteps((0..12).map { 15.0 * it }, run(R.id.chip_moving_away))
        assertSteps(List(13) { 80.0 }, run(R.id.chip_static))
        assertSteps((0..12).map { 180.0 - 15.0 * it }, run(R.id.chip_approaching))
        // A run that ends by itself sets the haptics back to zero.
        assertEquals(0.0, h.gameService.hapticsManager.currentIntensity.value, 0.0)

        // Leaving the screen mid-run (between two steps of a 1 s loop) stops it and zeroes the toys.
        type(R.id.algo_loop_duration_input, "1000")
        h.view<MaterialButton>(R.id.btn_simulate).performClick()
        runUntil { toyLevels().last() in 0.05..0.15 } // step 0 (180 m)
        h.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_graph_settings
        runUntil { intiface.levels(2)["Oscillate"] == 0.0 }
        val sent = intiface.history().size
        Thread.sleep(1200) // past the next step
        AppHarness.advance(100)
        assertEquals(sent, intiface.history().size)
    }
}
