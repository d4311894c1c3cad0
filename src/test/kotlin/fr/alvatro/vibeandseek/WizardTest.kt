/*
 * Drives the new-game wizard end to end through the app harness: Home, step 1 (victory and display
 * fields), step 2 (zone spinner and editor), step 3 (radii and treasure placement), then the
 * active game. Each test seeds the database first when it needs stored zones or games, then starts
 * the harness. It reads results back from GameManager, the game service state and the saved game
 * row. The zone is a square with a square hole that leaves a frame 2 units wide, so any treasure
 * that is placed or simulated can be checked against that frame.
 */
package fr.alvatro.vibeandseek

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.switchmaterial.SwitchMaterial
import fr.alvatro.vibeandseek.data.GameEntity
import fr.alvatro.vibeandseek.data.PlayArea
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import fr.alvatro.vibeandseek.model.FieldAccess
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameState
import fr.alvatro.vibeandseek.model.StepVisibility
import fr.alvatro.vibeandseek.model.TemplateConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** Job 4: the new-game wizard, from Home to a started game. */
@RunWith(RobolectricTestRunner::class)
class WizardTest : MapScreenSteps() {
    /**
     * A getter rather than a stored value, so each read goes back to GameManager.instance.
     */
    private val gm get() = GameManager.instance

    // A zone with a big exclusion: the allowed area is a frame 2 units wide.
    private val zone = listOf(p(0, 0), p(0, 20), p(20, 20), p(20, 0))
    /**
     * Inset by 2 on every side of the zone, so the allowed band is the frame between the two
     * squares.
     */
    private val exclusion = listOf(p(2, 2), p(2, 18), p(18, 18), p(18, 2))
    /**
     * Inside the outer square's bounds and not inside the hole's bounds, taking latitudes from the
     * first coordinate of p and longitudes from the second. Both ranges are inclusive, so a point
     * on the hole's edge counts as outside the frame. For example, p(1, 10) passes, while p(10,
     * 10) (in the hole) and p(25, 10) (outside the zone) fail.
     */
    private fun inFrame(l: LatLng) = l.latitude in p(0, 0).latitude..p(20, 0).latitude &&
        l.longitude in p(0, 0).longitude..p(0, 20).longitude &&
        !(l.latitude in p(2, 0).latitude..p(18, 0).latitude && l.longitude in p(0, 2).longitude..p(0, 18).longitude)

    @Test
    fun newGameFromHomeThroughAZoneCreatedInTheEditorStartsAndIsSaved() {
        h = AppHarness().start()
        newGame()
        // These step 1 values are read back from the saved config at the end: the URL, IMAGE, the
        // marker switch and 7 attempts.
        h.view<EditText>(R.id.music_url_input).setText("https://example.org/win.mp3")
        h.view<RadioButton>(R.id.radio_media_image).isChecked = true
        h.view<SwitchMaterial>(R.id.switch_show_treasure_marker).isChecked = true
        h.view<EditText>(R.id.max_tokens_input).setText("7")
        click(R.id.btn_next_step1)

        // No zone stored: the editor opens by itself, in game-setup mode; backing out of it stays
        // on step 2, whose button opens it again; the saved zone comes back selected.
        AppHarness.waitFor { h.currentFragment is PlayAreaEditorFragment }
        // Backing out of the editor must land on step 2 and stay there, not open the editor again.
        h.activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.waitFor { h.currentFragment is Step2Fragment }
        val emptySpinner = h.view<Spinner>(R.id.zone_spinner)
        // Waits for the spinner to be filled, so step 2 has loaded its empty zone list before the
        // check that no second redirect happened.
        AppHarness.waitFor { emptySpinner.adapter != null }
        assertTrue(h.currentFragment is Step2Fragment)
        click(R.id.btn_new_zone)
        AppHarness.waitFor { h.currentFragment is PlayAreaEditorFragment }
        zone.forEach { tap(it) }
        // The first validate closes the zone; the next taps draw an exclusion, which the second
        // validate closes.
        click(R.id.btn_validate)
        exclusion.forEach { tap(it) }
        click(R.id.btn_validate)
        h.view<EditText>(R.id.zone_name_input).setText("Meadow")
        click(R.id.btn_save_zone)
        // Saving returns to step 2 asynchronously, so this waits for both the fragment and the new
        // zone's selection.
        AppHarness.waitFor { h.currentFragment is Step2Fragment && h.view<Spinner>(R.id.zone_spinner).selectedItem == "Meadow" }
        AppHarness.waitFor { map().polygons.isNotEmpty() }
        assertEquals(zone, map().polygons[0].points)
        assertEquals(listOf(exclusion), map().polygons[0].holes)
        // The camera centres on the zone's middle, p(10, 10) for this 20-unit square.
        assertEquals(p(10, 10).latitude, map().cameraPosition.target.latitude, 1e-9)
        click(R.id.btn_next_step2)

        // Step 3: radii from GameManager, previewed as two circles redrawn when a field loses focus.
        assertTrue(h.currentFragment is MapSetupFragment)
        val haptics = h.view<EditText>(R.id.treasure_haptics_radius_input)
        assertEquals("200.0", haptics.text.toString())
        // The first circle uses the haptics radius (200.0 by default); the second stays at 10
        // throughout.
        assertEquals(listOf(200.0, 10.0), map().circles.map { it.radius })
        // The preview is only redrawn when the field loses focus, so the new text alone changes
        // nothing until focus moves to the other radius field.
        haptics.requestFocus()
        haptics.setText("150")
        h.view<EditText>(R.id.treasure_radius_input).requestFocus()
        assertEquals(listOf(150.0, 10.0), map().circles.map { it.radius })
        // Random placement is the default.
        assertTrue(h.view<RadioButton>(R.id.radio_random).isChecked)
        startGame()

        // The 7 typed in step 1 becomes the attempts left at the start.
        assertEquals(7, (h.gameService.gameState.value as GameState.Playing).tokensRemaining)
        assertEquals(zone, gm.polygonVertices.value)
        assertEquals(listOf(exclusion), gm.exclusionZones.value)
        assertEquals(150f, gm.treasureHapticsRadius)
        assertTrue(inFrame(treasure()))
        // The !! makes the test fail if the stored config JSON does not parse.
        val saved = TemplateConfig.fromJson(savedGame().configJson)!!
        // Fields are compared as one list so a single failure shows them all. The media type is
        // stored as "IMAGE", and manualTreasure is false because placement stayed random.
        assertEquals(listOf(7, "Meadow", "https://example.org/win.mp3", "IMAGE", true, 150.0, false),
            saved.run { listOf(maxTokens, playAreaName, musicUrl, mediaType, showTreasureMarker, treasureHapticsRadius, manualTreasure) })
        assertEquals(4, PolygonVerticesConverter.toList(saved.polygonVertices).size)
    }

    @Test
    fun simulatedAndManualTreasuresStayInsideTheZoneAndOutOfExclusions() {
        h = AppHarness()
        runBlocking {
            // The zone is stored before the harness starts, so step 2 finds it and selects it
            // without opening the editor.
            db().playAreaDao().insert(PlayArea(name = "Frame", polygonVertices = PolygonVerticesConverter.fromLatLngList(zone),
                exclusionZones = PolygonVerticesConverter.exclusionZonesFromLatLngList(listOf(exclusion))))
        }
        h.start()
        newGame()
        // Not a number; the end of the test shows it falls back to 5.
        h.view<EditText>(R.id.max_tokens_input).setText("many")
        click(R.id.btn_next_step1)
        AppHarness.waitFor { h.view<Spinner>(R.id.zone_spinner).selectedItem == "Frame" }
        click(R.id.btn_next_step2)
        assertTrue(h.currentFragment is MapSetupFragment)
        click(R.id.btn_simulate_100)
        // Pressing twice still leaves 100 generated markers, so the second batch replaces the
        // first instead of adding to it.
        click(R.id.btn_simulate_100)
        val dots = map().markers.filter { it.title == "Generated treasure" }
        assertEquals(100, dots.size)
        assertTrue(dots.all { inFrame(it.position) })

        // Manual: taps outside the zone or inside the exclusion are ignored.
        val start = h.view<View>(R.id.btn_start_game)
        click(R.id.radio_manual)
        assertFalse(start.isEnabled)
        assertEquals(View.VISIBLE, h.view<View>(R.id.manual_hint).visibility)

        // p(25, 10) is outside the zone and p(10, 10) is in the hole, so neither places a
        // treasure.
        tap(p(25, 10)); tap(p(10, 10))
        assertTrue(treasureMarkers().isEmpty())
        assertFalse(start.isEnabled)
        // Both taps are in the frame; only the last one is kept, as a single treasure marker.
        tap(p(1, 10)); tap(p(19, 10))
        assertEquals(listOf(p(19, 10)), treasureMarkers())
        assertTrue(start.isEnabled)

        // Going back to random clears the manual marker and enables start with no placement.
        click(R.id.radio_random)
        assertTrue(treasureMarkers().isEmpty())
        assertTrue(start.isEnabled)
        click(R.id.radio_manual)
        // The earlier manual point is not restored, so a new tap is needed.
        tap(p(1, 10))
        startGame()

        assertEquals(p(1, 10), treasure())
        // Non-numeric attempts in step 1 gave the default of 5.
        assertEquals(5, (h.gameService.gameState.value as GameState.Playing).tokensRemaining)
        val saved = TemplateConfig.fromJson(savedGame().configJson)!!
        assertTrue(saved.manualTreasure)
        assertEquals(p(1, 10), saved.treasurePosition)
    }

    @Test
    fun loadedGameAppliesItsStepFlagsAndStartOverwritesItsRow() {
        // Victory and treasure placement are hidden; display and play area stay visible; all four
        // are locked.
        val flags = StepVisibility(
            victoryConfig = FieldAccess(visible = false, locked = true),
            displaySettings = FieldAccess(visible = true, locked = true),
            playArea = FieldAccess(visible = true, locked = true),
            treasurePlacement = FieldAccess(visible = false, locked = true),
        ).toJson()
        val config = TemplateConfig(
            maxTokens = 3, playAreaName = "Shared meadow", visibilityJson = flags,
            polygonVertices = PolygonVerticesConverter.fromLatLngList(zone),
            exclusionZones = PolygonVerticesConverter.exclusionZonesFromLatLngList(listOf(exclusion)),
            treasureLatitude = p(1, 10).latitude, treasureLongitude = p(1, 10).longitude, manualTreasure = true,
        )
        h = AppHarness()
        // The id returned by the insert is compared with the saved row later, to show that
        // starting overwrites this row instead of adding one.
        val id = runBlocking { db().gameDao().insert(GameEntity(name = "Shared", configJson = config.toJson())) }
        h.start()
        val games = h.view<RecyclerView>(R.id.games_recycler)
        AppHarness.waitFor { games.adapter?.itemCount == 1 }
        row(games, 0).performClick()
        // Clicking the row opens step 1 through navigation, which runs only when the loopers are
        // idled.
        AppHarness.idle()

        // Step 1: victory hidden, display and attempts locked (still shown).
        assertTrue(h.currentFragment is Step1VictoryFragment)
        assertTrue(gone(R.id.victory_section) && !gone(R.id.display_section))
        assertFalse(enabled(R.id.music_url_input) || enabled(R.id.switch_show_distance) || enabled(R.id.max_tokens_input))
        assertEquals("3", h.view<EditText>(R.id.max_tokens_input).text.toString())
        click(R.id.btn_next_step1)

        // Step 2: the template's zone first in the spinner, which is locked; no editor redirect.
        AppHarness.waitFor { h.view<Spinner>(R.id.zone_spinner).adapter?.count == 1 }
        assertTrue(h.currentFragment is Step2Fragment)
        assertEquals("Shared meadow", h.view<Spinner>(R.id.zone_spinner).selectedItem)
        assertFalse(enabled(R.id.zone_spinner) || enabled(R.id.btn_new_zone))
        click(R.id.btn_next_step2)

        // Step 3: placement hidden and locked; the hand-placed treasure is kept.
        assertTrue(h.currentFragment is MapSetupFragment)
        assertTrue(gone(R.id.treasure_section))
        assertFalse(enabled(R.id.radio_manual) || enabled(R.id.btn_simulate_100))
        assertTrue(h.view<RadioButton>(R.id.radio_manual).isChecked)
        startGame()

        assertEquals(3, (h.gameService.gameState.value as GameState.Playing).tokensRemaining)
        assertEquals(zone, gm.polygonVertices.value)
        assertEquals(p(1, 10), treasure())
        // The row's name becomes the zone name, "Shared meadow", when it is saved. Waiting for
        // that name avoids reading the row before it is overwritten, since savedGame also needs
        // exactly one row.
        val saved = savedGame { it.name == "Shared meadow" }
        assertEquals(id, saved.id)
        val savedConfig = TemplateConfig.fromJson(saved.configJson)!!
        assertEquals(flags, savedConfig.visibilityJson)
        // The treasure position and the manual flag are saved together as the template gave them.
        assertEquals(p(1, 10) to true, savedConfig.treasurePosition to savedConfig.manualTreasure)
    }

    @Test
    fun step2KeepsTheChosenZoneAndCanGoBackToTheImportedOne() {
        // A shared game whose exclusion covers its whole zone, with a hand-placed treasure.
        val config = TemplateConfig(
            playAreaName = "Shared meadow", manualTreasure = true,
            polygonVertices = PolygonVerticesConverter.fromLatLngList(zone),
            exclusionZones = PolygonVerticesConverter.exclusionZonesFromLatLngList(listOf(zone)),
            treasureLatitude = p(1, 10).latitude, treasureLongitude = p(1, 10).longitude,
        )
        // Stored with updatedAt 1 and 2. Spinner index 1 selects "Newer", so after the imported
        // entry at index 0 the stored zones come newest first.
        val older = listOf(p(30, 0), p(30, 10), p(40, 10))
        val newer = listOf(p(50, 0), p(50, 10), p(60, 10))
        h = AppHarness()
        runBlocking {
            db().playAreaDao().insert(PlayArea(name = "Older", polygonVertices = PolygonVerticesConverter.fromLatLngList(older), updatedAt = 1))
            db().playAreaDao().insert(PlayArea(name = "Newer", polygonVertices = PolygonVerticesConverter.fromLatLngList(newer), updatedAt = 2))
            db().gameDao().insert(GameEntity(name = "Shared", configJson = config.toJson()))
        }
        h.start()
        val games = h.view<RecyclerView>(R.id.games_recycler)
        AppHarness.waitFor { games.adapter?.itemCount == 1 }
        row(games, 0).performClick()
        AppHarness.idle()
        click(R.id.btn_next_step1)
        // Three entries: the imported zone plus the two stored ones.
        AppHarness.waitFor { h.view<Spinner>(R.id.zone_spinner).adapter?.count == 3 }

        // A stored zone, then the imported entry again: the imported zone is back on the map and in step 3.
        h.view<Spinner>(R.id.zone_spinner).setSelection(1)
        AppHarness.waitFor { map().polygons.firstOrNull()?.points == newer }
        h.view<Spinner>(R.id.zone_spinner).setSelection(0)
        AppHarness.waitFor { map().polygons.firstOrNull()?.points == zone }
        click(R.id.btn_next_step2)
        assertTrue(h.currentFragment is MapSetupFragment)
        // The hand-placed treasure is shown, though restored before the map was ready.
        assertEquals(listOf(p(1, 10)), treasureMarkers())
        // No room for a treasure: simulating shows nothing instead of hanging.
        click(R.id.btn_simulate_100)
        // Simulation must return with no generated markers, because no valid point exists.
        assertTrue(map().markers.none { it.title == "Generated treasure" })

        // The zone picked stays picked when step 2 comes back.
        click(R.id.btn_back_step3)
        AppHarness.waitFor { h.view<Spinner>(R.id.zone_spinner).adapter?.count == 3 }
        h.view<Spinner>(R.id.zone_spinner).setSelection(1)
        AppHarness.waitFor { map().polygons.firstOrNull()?.points == newer }
        click(R.id.btn_next_step2)
        click(R.id.btn_back_step3)
        AppHarness.waitFor { h.view<Spinner>(R.id.zone_spinner).adapter?.count == 3 }
        assertEquals("Newer", h.view<Spinner>(R.id.zone_spinner).selectedItem)
        // Picking the imported entry after that hands its zone to the game again.
        h.view<Spinner>(R.id.zone_spinner).setSelection(0)
        AppHarness.waitFor { map().polygons.firstOrNull()?.points == zone }
        click(R.id.btn_next_step2)
        // Both the polygon and the name handed to GameManager come from the imported template
        // again.
        assertEquals(zone to "Shared meadow", gm.polygonVertices.value to gm.playAreaName)
    }

    @Test
    fun deletingTheZoneOfStep2FromTheZonesTabLeavesStep2Waiting() {
        h = AppHarness()
        // The only stored zone, so deleting it empties the zones list.
        runBlocking { db().playAreaDao().insert(PlayArea(name = "Solo", polygonVertices = PolygonVerticesConverter.fromLatLngList(zone))) }
        h.start()
        newGame()
        click(R.id.btn_next_step1)
        AppHarness.waitFor { h.view<Spinner>(R.id.zone_spinner).selectedItem == "Solo" }

        // Step 2 stays below the zones tab without its view: the deletion must not make it navigate
        // (which fails, and would end the app).
        val crashes = mutableListOf<Throwable>()
        // The current handler is saved, and crashes are collected for the duration of the deletion
        // so they can be asserted on.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        openZonesTab()
        val list = h.view<RecyclerView>(R.id.recycler_view)
        AppHarness.waitFor { list.adapter?.itemCount == 1 }
        row(list, 0).performClick()
        AppHarness.waitFor { map().polygons.isNotEmpty() }
        click(R.id.btn_delete_zone)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { h.currentFragment is PlayAreaListFragment && h.view<View>(R.id.empty_state).visibility == View.VISIBLE }
        // Lets deferred work from the deletion run before the handler is restored and the crashes
        // are checked.
        AppHarness.advance(100)
        Thread.currentThread().uncaughtExceptionHandler = handler
        // Compared with an empty list so that a failure prints the collected throwables.
        assertEquals(emptyList<Throwable>(), crashes)
        assertTrue(h.currentFragment is PlayAreaListFragment)
    }

    /** The active game re-posts a frame callback each frame: frames must wait for the clock, or idle() never ends. */
    private fun startGame() {
        // Frames run only when the clock is advanced from here on.
        ShadowChoreographer.setPaused(true)
        click(R.id.btn_start_game)
        // Advancing the clock lets the navigation to the active game finish while frames stay
        // paused.
        AppHarness.advance(100)
        assertTrue(h.currentFragment is ActiveGameFragment)
    }

    private fun newGame() {
        click(R.id.btn_new_game)
        // Picks the first item of the dialog the new-game button shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        AppHarness.idle()
        assertTrue(h.currentFragment is Step1VictoryFragment)
    }

    private fun db() = PlayAreaDatabase.getDatabase(h.app)

    /** The only saved game, once it meets [ready]. */
    private fun savedGame(ready: (GameEntity) -> Boolean = { true }): GameEntity {
        var games = emptyList<GameEntity>()
        // Re-reads the full game list on each poll through the flow's first value. It stops only
        // when exactly one row exists and it satisfies the predicate, then returns that row.
        AppHarness.waitFor { games = runBlocking { db().gameDao().getAll().first() }; games.size == 1 && ready(games[0]) }
        return games[0]
    }

    private fun gone(id: Int) = h.view<View>(id).visibility == View.GONE

    private fun enabled(id: Int) = h.view<View>(id).isEnabled

    /**
     * Fails through !! when no treasure is set, and converts the stored location to a LatLng so it
     * compares equal to p values.
     */
    private fun treasure() = gm.treasureLocation.value!!.let { LatLng(it.latitude, it.longitude) }

    /**
     * Matches on the treasure title string resource, which keeps these apart from the "Generated
     * treasure" simulation markers.
     */
    private fun treasureMarkers() =
        map().markers.filter { it.title == h.activity.getString(R.string.treasure_marker_title) }.map { it.position }
}
