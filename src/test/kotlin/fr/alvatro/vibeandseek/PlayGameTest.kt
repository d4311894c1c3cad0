package fr.alvatro.vibeandseek

import android.graphics.Bitmap
import android.location.Location
import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import fr.alvatro.vibeandseek.AppHarness.Companion.advanceUntil
import fr.alvatro.vibeandseek.data.GameEntity
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import fr.alvatro.vibeandseek.model.GameState
import fr.alvatro.vibeandseek.model.TemplateConfig
import fr.alvatro.vibeandseek.stubs.intiface.IntifaceStandIn
import java.io.File
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * Playing a game through the screens (jobs 5-7): a saved game started with Home's "play directly",
 * fixes fed through the platform LocationManager, toys connected on the Intiface stand-in in the
 * devices tab, default algorithm settings (Pulse & Fade, 3 s loop, 15..50 %).
 */
@RunWith(RobolectricTestRunner::class)
class PlayGameTest {
    private val intiface = IntifaceStandIn().start()
    private lateinit var h: AppHarness

    @After
    fun tearDown() {
        if (::h.isInitialized) h.stop()
        intiface.stop()
        ShadowMediaPlayer.resetStaticState()
    }

    @Test
    fun playsToVictoryThenStatsThenNewGame() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), ShadowMediaPlayer.MediaInfo(60_000, 0))
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val image = File.createTempFile("victory", ".png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            deleteOnExit()
        }
        startGame(maxTokens = 3) { copy(musicUrl = MUSIC, mediaUrl = image.path, mediaType = "IMAGE") }
        assertEquals("Distance: --", text(R.id.proximity_text_view))
        assertEquals("Attempts left: 3", text(R.id.tokens_remaining_text_view))

        // A check before any fix does nothing and gives the button back.
        click(R.id.btn_check_treasure)
        AppHarness.advance(100)
        assertTrue(h.view<View>(R.id.btn_check_treasure).isEnabled)
        assertEquals("Check for treasure", text(R.id.btn_check_treasure))

        // Effective distance = raw - accuracy - treasure radius.
        val a = at(150.0, 0.0)
        fix(a, accuracy = 5f)
        assertEquals("Distance: ${(raw(a) - 15).roundToInt()}", text(R.id.proximity_text_view))
        assertTrue(h.view<View>(R.id.btn_check_treasure).isEnabled)

        // Closer: Pulse & Fade pulses at 15 % + 35 % * (1 - 50 m / 200 m) on every toy output,
        // and the loop bar restarts with the cycle.
        AppHarness.advance(3000)
        val b = at(60.0, 0.0)
        fix(b)
        assertEquals("Distance: 50", text(R.id.proximity_text_view))
        val bar = h.view<ProgressBar>(R.id.haptic_loop_progress)
        advanceUntil { bar.progress < 10 }
        AppHarness.advance(1500)
        assertTrue(bar.progress in 40..60)
        val pulse = 0.15 + 0.35 * 0.75
        advanceUntil { setOf("Vibrate", "Rotate", "Oscillate").all { out -> intiface.history().any { it.output == out && abs(it.level - pulse) < 1e-3 } } }

        // Back from the background twice: the intensity readout still follows the haptics.
        AppHarness.advance(3000)
        repeat(2) { background() }
        h.gameService.hapticsManager.setIntensity(0.42)
        AppHarness.advance(50)
        assertEquals("Intensity: 42%", text(R.id.intensity_text_view))

        // Miss: an attempt spent, a marker with the distance; the rising pulses 0.2..1.0 reached the
        // toys although the haptics were paused for the check.
        val mark = intiface.history().size
        checkTreasure()
        assertEquals("Attempts left: 2", text(R.id.tokens_remaining_text_view))
        assertEquals(listOf("60 m"), map().markers.map { it.title })
        assertEquals(b.latitude, map().markers[0].position.latitude, 1e-9)
        advanceUntil { intiface.history().drop(mark).let { l -> l.any { it.level == 1.0 } && l.any { abs(it.level - 0.2) < 1e-6 } } }

        // Found with the next attempt: victory image, music, vibration.
        AppHarness.advance(3000)
        fix(TREASURE)
        assertEquals("Distance: 0", text(R.id.proximity_text_view))
        // Back from the background: the check marker is drawn again.
        background()
        assertEquals(listOf("60 m"), map().markers.map { it.title })
        checkTreasure()
        h.shown<VictoryFragment>()
        assertTrue(h.gameService.gameState.value is GameState.Finished)
        advanceUntil { h.view<ImageView>(R.id.victory_image).drawable != null }
        advanceUntil { players.size == 1 && players[0].isPlaying }
        val before = intiface.history().size
        advanceUntil { intiface.history().drop(before).map { it.level }.filter { it >= 0.3 && it < 1.0 }.distinct().size >= 5 }

        // Stats computed from the game; map with zone, treasure and radius, trail, start, check.
        click(R.id.view_stats_button)
        h.shown<GameResultsFragment> { text(R.id.result_title).isNotEmpty() }
        assertEquals("Victory!", text(R.id.result_title))
        assertEquals("2", text(R.id.stat_guesses_value))
        assertTrue(text(R.id.stat_time_value).matches(Regex("\\d+ min \\d\\d s")))
        assertEquals("%.0f m".format(a.distanceTo(b) + b.distanceTo(TREASURE)), text(R.id.stat_distance_value))
        assertEquals("0 m", text(R.id.stat_closest_value))
        assertEquals("%.0f m".format((raw(a) + raw(b)) / 3), text(R.id.stat_average_value))
        assertTrue(text(R.id.stat_zone_value).matches(Regex("[1-9]\\d*\\.\\d%")))
        assertEquals(listOf(4), map().polygons.map { it.points.size })
        assertEquals(listOf("Treasure", "Start", "60 m"), map().markers.map { it.title })
        assertEquals(10.0, map().circles.single().radius, 1e-9)
        assertEquals(3, map().polylines.single().points.size)
        click(R.id.back_to_victory_button)
        h.shown<VictoryFragment>()

        // New game: reset, music released, zeros to the toys and no more victory levels, Home.
        val reset = intiface.history().size
        click(R.id.new_game_button)
        h.shown<HomeFragment>()
        assertEquals(GameState.Idle, h.gameService.gameState.value)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)
        advanceUntil { (0L..2L).all { i -> intiface.history().drop(reset).any { it.deviceIndex == i && it.level == 0.0 } } }
        val settled = settledHistorySize()
        Thread.sleep(300)
        assertEquals(settled, intiface.history().size)
    }

    @Test
    fun lastAttemptMissedEndsOnGameOverResults() {
        startGame(maxTokens = 1) { copy(showPlayerHapticsArea = true) }
        val a = at(0.0, 100.0)
        fix(a, accuracy = 4f)
        val area = map().circles.single()
        assertEquals(a.longitude, area.center.longitude, 1e-9)
        assertEquals(200.0, area.radius, 0.0)
        checkTreasure()
        h.shown<GameResultsFragment> { text(R.id.result_title).isNotEmpty() }
        assertTrue(h.gameService.gameState.value is GameState.GameOver)
        assertEquals("Game over", text(R.id.result_title))
        assertEquals("1", text(R.id.stat_guesses_value))
        assertEquals("%.0f m".format(raw(a)), text(R.id.stat_closest_value))
        assertEquals(View.GONE, h.view<View>(R.id.back_to_victory_button).visibility)
        assertEquals(TREASURE.latitude, map().markers.first { it.title == "Treasure" }.position.latitude, 1e-9)

        h.activity.onBackPressedDispatcher.onBackPressed()
        h.shown<HomeFragment>()
        assertEquals(GameState.Idle, h.gameService.gameState.value)
    }

    @Test
    fun pauseTestDevicesLegendToastsAndQuit() {
        startGame(maxTokens = 3) { copy(showTreasureMarker = true) }
        assertEquals(TREASURE.latitude, map().markers.single().position.latitude, 1e-9)
        assertEquals(10.0, map().circles.single().radius, 0.0)
        assertEquals("Vibe & Seek Game", shadowOf(shadowOf(h.gameService).lastForegroundNotification).contentTitle)

        // Pause sends zeros, also for the cycles of later fixes; resume plays again.
        fix(at(150.0, 0.0))
        AppHarness.advance(3000)
        fix(at(60.0, 0.0))
        advanceUntil { oscillate() > 0.0 }
        click(R.id.btn_stop_all_devices)
        advanceUntil { text(R.id.btn_stop_all_devices) == "Resume haptics" }
        advanceUntil { oscillate() == 0.0 }
        val paused = intiface.history().size
        AppHarness.advance(3000)
        fix(at(30.0, 0.0))
        AppHarness.advance(3000)
        Thread.sleep(200)
        assertTrue(intiface.history().drop(paused).all { it.level == 0.0 })
        click(R.id.btn_stop_all_devices)
        advanceUntil { text(R.id.btn_stop_all_devices) == "Stop haptics" }
        fix(at(0.0, 0.0))
        advanceUntil { oscillate() > 0.0 }
        AppHarness.advance(3000)

        val tested = settledHistorySize()
        click(R.id.btn_test_devices)
        advanceUntil { intiface.history().drop(tested).filter { it.deviceIndex == 2L }.map { it.level } == listOf(0.5, 0.0) }

        val legend = h.view<View>(R.id.legend_panel)
        val shown = legend.visibility
        click(R.id.toggle_legend_button)
        assertTrue(legend.visibility != shown)
        assertEquals(View.VISIBLE, h.view<View>(R.id.legend_play_area_row).visibility)

        intiface.removeDevice(2)
        advanceUntil { ShadowToast.showedToast("A device has disconnected") }
        intiface.stop()
        advanceUntil { ShadowToast.showedToast("Connection to Intiface lost") }

        // Quit asks first: "no" keeps playing, "yes" resets and returns Home.
        click(R.id.quit_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppHarness.idle()
        assertTrue(h.currentFragment is ActiveGameFragment)
        click(R.id.quit_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        h.shown<HomeFragment>()
        assertEquals(GameState.Idle, h.gameService.gameState.value)
    }

    /** Seeds a saved game, connects the toys in the devices tab, then plays it from Home's menu. */
    private fun startGame(maxTokens: Int, options: TemplateConfig.() -> TemplateConfig) {
        h = AppHarness()
        val square = listOf(at(-200.0, -200.0), at(-200.0, 200.0), at(200.0, 200.0), at(200.0, -200.0))
        val config = TemplateConfig(
            maxTokens = maxTokens,
            polygonVertices = PolygonVerticesConverter.fromLatLngList(square.map { LatLng(it.latitude, it.longitude) }),
            treasureLatitude = TREASURE.latitude, treasureLongitude = TREASURE.longitude, manualTreasure = true,
        ).options()
        runBlocking { PlayAreaDatabase.getDatabase(h.app).gameDao().insert(GameEntity(name = "Park", configJson = config.toJson())) }
        h.start()

        val bar = h.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        bar.selectedItemId = R.id.nav_graph_settings
        AppHarness.idle()
        h.view<EditText>(R.id.server_address_input).setText(intiface.url)
        click(R.id.btn_scan)
        AppHarness.waitFor { h.gameService.hapticsManager.connectedDevices.value.size == 3 }

        bar.selectedItemId = R.id.nav_graph_game
        AppHarness.idle()
        val list = h.view<RecyclerView>(R.id.games_recycler).layoutManager!!
        AppHarness.waitFor { list.findViewByPosition(0) != null }
        list.findViewByPosition(0)!!.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The game screen sets a text on every frame; Robolectric's free-running choreographer
        // advances the clock at each frame, so idle() would never return. Paused, frames come as
        // the test advances the clock, and a pending layout holds messages until the next frame:
        // the game is waited for with advanceUntil.
        ShadowChoreographer.setPaused(true)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(3))
        advanceUntil { (h.currentFragment as? ActiveGameFragment)?.googleMap?.polygons?.isNotEmpty() == true }
    }

    /** A GPS fix through the platform provider; waits until the game took it. */
    private fun fix(location: Location, accuracy: Float = 0f) {
        val before = h.gameService.gameManager.locationHistory.size
        h.sendFix(location.latitude, location.longitude, accuracy)
        advanceUntil { h.gameService.gameManager.locationHistory.size == before + 1 }
    }

    /** Sends the app to the background and back; the game screen keeps its view and rebinds. */
    private fun background() {
        shadowOf(h.app).setUnbindServiceCallsOnServiceDisconnected(false) // as on Android
        h.controller.pause().stop()
        AppHarness.idle()
        h.controller.restart().resume()
        h.shown<ActiveGameFragment>()
        AppHarness.advance(100)
    }

    /** Presses "check" and runs the ~5.5 s suspense on the main looper. */
    private fun checkTreasure() {
        click(R.id.btn_check_treasure)
        assertFalse(h.view<View>(R.id.btn_check_treasure).isEnabled)
        assertEquals(View.VISIBLE, h.view<View>(R.id.suspense_overlay).visibility)
        AppHarness.advance(5600)
        if (h.currentFragment is ActiveGameFragment) {
            assertTrue(h.view<View>(R.id.btn_check_treasure).isEnabled)
            assertEquals(View.GONE, h.view<View>(R.id.suspense_overlay).visibility)
        }
    }

    /** Waits until the levels already on their way (sent from IO threads) have reached the stand-in. */
    private fun settledHistorySize(): Int {
        var size: Int
        do {
            size = intiface.history().size
            Thread.sleep(300)
        } while (intiface.history().size != size)
        return size
    }

    private fun click(id: Int) = h.view<View>(id).performClick()
    private fun text(id: Int) = h.view<TextView>(id).text.toString()
    private fun map() = (h.currentFragment as BaseMapFragment).googleMap!!
    private fun oscillate() = intiface.levels(2)["Oscillate"] ?: 0.0
    private fun raw(l: Location) = l.distanceTo(TREASURE)

    private companion object {
        const val MUSIC = "http://127.0.0.1/victory.mp3"
        val TREASURE = location(48.002, 2.003)

        /** The point [north] and [east] metres from the treasure. */
        fun at(north: Double, east: Double) = location(
            TREASURE.latitude + north / 111_320.0,
            TREASURE.longitude + east / (111_320.0 * cos(Math.toRadians(TREASURE.latitude))),
        )

        fun location(lat: Double, lng: Double) = Location("test").apply { latitude = lat; longitude = lng }
    }
}
