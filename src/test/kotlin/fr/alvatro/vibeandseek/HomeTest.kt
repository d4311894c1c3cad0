/*
 * Exercises the saved-games list on Home against the real Room DAO. It inserts two GameEntity
 * rows, then checks their order, dates and imported marks, and loading one into the wizard. It
 * then drives the long-press PopupMenu and AlertDialogs through Robolectric shadows to rename,
 * delete and play directly. Finally it replays a game through the wizard and checks the saved row.
 * Since frames are paused for the game screen, the helpers lay out the RecyclerView and wait on
 * AppHarness between steps.
 */
package fr.alvatro.vibeandseek

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fr.alvatro.vibeandseek.data.GameEntity
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameState
import fr.alvatro.vibeandseek.model.StepVisibility
import fr.alvatro.vibeandseek.model.TemplateConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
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
import org.robolectric.shadows.ShadowPopupMenu

/** Home's saved games (job 3): list, tap to load, long-press rename / delete / play directly. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Set inside the test and stopped in tearDown.
     */
    private lateinit var h: AppHarness

    @After
    fun tearDown() = h.stop()

    @Test
    fun savedGamesAreListedNewestFirstAndCanBeLoadedRenamedDeletedAndPlayed() {
        h = AppHarness().start()
        val dao = PlayAreaDatabase.getDatabase(h.app).gameDao()
        // The second game is created 3,600,000 ms later, so it lists first.
        val created = 1_700_000_000_000L
        val park = TemplateConfig(
            playAreaName = "Park", maxTokens = 7, musicUrl = "http://127.0.0.1/win.mp3",
            polygonVertices = """[{"lat":48.85,"lng":2.35},{"lat":48.86,"lng":2.35},{"lat":48.86,"lng":2.36}]""",
            treasureLatitude = 48.857, treasureLongitude = 2.352
        )
        // Only this config has visibilityJson set, which is why its row alone shows the imported
        // mark.
        val twoPoints = TemplateConfig(
            polygonVertices = """[{"lat":48.85,"lng":2.35},{"lat":48.86,"lng":2.35}]""", visibilityJson = StepVisibility().toJson()
        )
        // also returns the id of the first insert, which is Park game's.
        val parkId = runBlocking {
            dao.insert(GameEntity(name = "Park game", configJson = park.toJson(), createdAt = created)).also {
                dao.insert(GameEntity(name = "Two points", configJson = twoPoints.toJson(), createdAt = created + 3_600_000))
            }
        }
        AppHarness.waitFor { rows().size == 2 }

        // Newest first, with name, date and the imported mark only on the game with flags.
        assertTrue(h.view<TextView>(R.id.my_games_label).isShown)
        assertEquals(listOf("Two points", "Park game"), rows().map { it.text(R.id.game_name) })
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        assertEquals(format.format(Date(created)), rows()[1].text(R.id.game_subtitle))
        assertEquals(listOf(true, false), rows().map { it.findViewById<View>(R.id.iv_imported).isShown })

        // Tap loads the game into step 1 with its values, attempts kept.
        rows()[1].performClick()
        AppHarness.idle()
        assertTrue(h.currentFragment is Step1VictoryFragment)
        assertEquals("7", h.view<EditText>(R.id.max_tokens_input).text.toString())
        assertEquals(park.musicUrl, h.view<EditText>(R.id.music_url_input).text.toString())
        h.activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.waitFor { h.currentFragment is HomeFragment && rows().size == 2 }
        // Settling before the observer is registered keeps the return to Home out of the refresh
        // count.
        AppHarness.settle()
        var refreshes = 0
        h.view<RecyclerView>(R.id.games_recycler).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { refreshes++ }
        })

        // Two vertices: no "play directly". A blank rename changes nothing, a real one renames.
        val menu = longPress(rows()[0])
        assertEquals(listOf(R.string.menu_rename, R.string.menu_delete).map(h.activity::getString), titles(menu))
        pick(menu, R.string.menu_rename)
        answer(dialog().apply { findEdit(window!!.decorView).setText("   ") }, DialogInterface.BUTTON_POSITIVE)
        pick(longPress(rows()[1]), R.string.menu_rename)
        answer(dialog().apply { findEdit(window!!.decorView).setText(" Park run ") }, DialogInterface.BUTTON_POSITIVE)
        AppHarness.waitFor { rows().map { it.text(R.id.game_name) } == listOf("Two points", "Park run") }
        // Back from the wizard, one change refreshes the list once.
        AppHarness.settle()
        // Only the real rename changed data, so onChanged fired once.
        assertEquals(1, refreshes)

        // Delete asks first; yes removes the row.
        pick(longPress(rows()[0]), R.string.menu_delete)
        val confirm = dialog()
        assertEquals(h.activity.getString(R.string.confirm_delete_game), confirm.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        answer(confirm, DialogInterface.BUTTON_POSITIVE)
        AppHarness.waitFor { rows().map { it.text(R.id.game_name) } == listOf("Park run") }
        // The database now holds only Park game's row.
        assertEquals(listOf(parkId), runBlocking { dao.getAll().first() }.map { it.id })

        // Three vertices: "play directly" starts the saved game and opens the active game.
        val parkMenu = longPress(rows()[0])
        assertEquals(h.activity.getString(R.string.menu_play_directly), titles(parkMenu).first())
        ShadowChoreographer.setPaused(true) // see NavigationRulesTest: the game screen redraws every frame
        pick(parkMenu, R.string.menu_play_directly)
        AppHarness.idle()
        assertTrue(h.currentFragment is ActiveGameFragment)
        // The token count comes from the saved maxTokens of 7.
        assertEquals(7, (h.gameService.gameState.value as GameState.Playing).tokensRemaining)
        val gm = GameManager.instance
        assertEquals(3, gm.polygonVertices.value.size)
        assertEquals(48.857 to 2.352, gm.treasureLocation.value!!.let { it.latitude to it.longitude })
        assertEquals(parkId, gm.loadedGameId)

        // Quit, then replay it through the wizard unchanged: it is saved without step flags, so
        // it gets no imported mark.
        h.view<View>(R.id.quit_btn).performClick()
        // Confirming quit returns to Home.
        clickThrough<HomeFragment>(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        // With frames paused, the list has to be laid out by hand before its rows exist.
        AppHarness.waitFor { AppHarness.layOut(h.view(R.id.games_recycler)); rows().isNotEmpty() }
        clickThrough<Step1VictoryFragment>(rows()[0])
        clickThrough<Step2Fragment>(h.view(R.id.btn_next_step1))
        clickThrough<MapSetupFragment>(h.view(R.id.btn_next_step2))
        clickThrough<ActiveGameFragment>(h.view(R.id.btn_start_game))
        // Starting from the wizard saves over the loaded row, so its name becomes the config's
        // "Park" in place of "Park run".
        AppHarness.advanceUntil { runBlocking { dao.getById(parkId) }!!.name == "Park" }
        assertEquals("", TemplateConfig.fromJson(runBlocking { dao.getById(parkId) }!!.configJson)!!.visibilityJson)
    }

    /**
     * Clicks, then waits until a fragment of type T is shown.
     */
    private inline fun <reified T : Fragment> clickThrough(view: View) {
        view.performClick()
        h.shown<T>()
    }

    private fun rows(): List<View> {
        val recycler = h.view<RecyclerView>(R.id.games_recycler)
        // Only bound view holders are returned, and positions without one are dropped.
        return (0 until (recycler.adapter?.itemCount ?: 0)).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun longPress(row: View): PopupMenu {
        // The long press must be handled. The menu it opened is read from ShadowPopupMenu.
        assertTrue(row.performLongClick())
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    private fun titles(menu: PopupMenu) = (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() }

    private fun pick(menu: PopupMenu, titleRes: Int) {
        val title = h.activity.getString(titleRes)
        val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == title }
        // The item listener is called directly and must report the click as handled.
        assertTrue(shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item))
        AppHarness.idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun answer(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        AppHarness.idle()
        // The dialog must close after the answer.
        assertFalse(dialog.isShowing)
    }

    /**
     * The search is depth-first. runCatching skips branches without an EditText, and
     * firstNotNullOf throws when no child has one.
     */
    private fun findEdit(view: View): EditText = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { findEdit(view.getChildAt(it)) }.getOrNull() }
        else -> throw NoSuchElementException()
    }
}
