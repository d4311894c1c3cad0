package fr.alvatro.vibeandseek

import android.content.DialogInterface
import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import fr.alvatro.vibeandseek.model.GameState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** Bottom-bar and back rules (job 2), before and during a game. */
@RunWith(RobolectricTestRunner::class)
class NavigationRulesTest {
    private lateinit var h: AppHarness
    private val zone = listOf(LatLng(48.85, 2.35), LatLng(48.86, 2.35), LatLng(48.86, 2.36))
    private val treasure = LatLng(48.857, 2.352)

    @Before
    fun start() {
        h = AppHarness().start()
        // The active game screen re-posts a frame callback on every frame: with Robolectric's
        // default choreographer the main looper never goes idle there. Paused, frames (and the
        // work queued behind their traversal barrier) run as the clock advances, see settle().
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() = h.stop()

    @Test
    fun reselectingATabReturnsToTheStartOfItsGraph() {
        tab(R.id.nav_graph_areas)
        h.view<View>(R.id.fab_add_zone).performClick()
        settle()
        assertTrue(h.currentFragment is PlayAreaEditorFragment)
        tab(R.id.nav_graph_areas)
        assertTrue(h.currentFragment is PlayAreaListFragment)

        tab(R.id.nav_graph_game)
        h.view<View>(R.id.btn_new_game).performClick()
        settle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        settle()
        assertTrue(h.currentFragment is Step1VictoryFragment)
        tab(R.id.nav_graph_game)
        assertTrue(h.currentFragment is HomeFragment)
        assertEquals(R.id.nav_graph_game, bar().selectedItemId)
    }

    @Test
    fun duringAGameHomeLeadsToItTheGameTabStaysAndBackAsksToQuit() {
        h.gameService.startGame(zone, emptyList(), 50f, 5f, 2, treasure)
        // Reaching Home (here by coming back to the game tab) redirects to the active game.
        tab(R.id.nav_graph_areas)
        tab(R.id.nav_graph_game)
        assertTrue(h.currentFragment is ActiveGameFragment)
        assertEquals(R.id.nav_graph_game, bar().selectedItemId)
        tab(R.id.nav_graph_game)
        assertTrue(h.currentFragment is ActiveGameFragment)

        // Back while Playing asks; "no" keeps the game, "yes" resets it and returns Home.
        back()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(h.currentFragment is ActiveGameFragment)
        assertTrue(h.gameService.gameState.value is GameState.Playing)
        back()
        assertEquals(h.activity.getString(R.string.confirm_exit_title), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(GameState.Idle, h.gameService.gameState.value)
        assertTrue(h.currentFragment is HomeFragment)

        // The game over and victory screens keep the game tab too.
        h.gameService.startGame(zone, emptyList(), 50f, 5f, 1, treasure)
        tab(R.id.nav_graph_areas)
        tab(R.id.nav_graph_game)
        h.gameService.checkTreasure(location(48.851, 2.359))
        settle()
        assertTrue(h.gameService.gameState.value is GameState.GameOver)
        val results = h.currentFragment
        assertTrue(results is GameResultsFragment)
        tab(R.id.nav_graph_game)
        assertSame(results, h.currentFragment)

        h.gameService.resetGame()
        tab(R.id.nav_graph_game)
        assertTrue(h.currentFragment is HomeFragment)
        h.gameService.startGame(zone, emptyList(), 50f, 5f, 1, treasure)
        tab(R.id.nav_graph_areas)
        tab(R.id.nav_graph_game)
        h.gameService.checkTreasure(location(treasure.latitude, treasure.longitude))
        settle()
        assertTrue(h.gameService.gameState.value is GameState.Finished)
        val victory = h.currentFragment
        assertTrue(victory is VictoryFragment)
        tab(R.id.nav_graph_game)
        assertSame(victory, h.currentFragment)
    }

    /** A few frames: each runs what waited behind the previous traversal. */
    private fun settle() = repeat(5) {
        AppHarness.advance(20)
        AppHarness.idle()
    }

    private fun bar() = h.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)

    /** Taps a bottom-bar tab as the user would. */
    private fun tab(id: Int) {
        bar().findViewById<View>(id).performClick()
        settle()
    }

    private fun back() {
        h.activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun answer(button: Int) {
        dialog().getButton(button).performClick()
        settle()
    }

    private fun location(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng }
}
