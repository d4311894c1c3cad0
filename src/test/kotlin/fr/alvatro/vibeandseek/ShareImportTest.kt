/*
 * Shares a saved game as an encrypted file and imports it back on Home, through the real screens.
 * The first test flips four visibility switches and exports a seeded game. It reads the shared
 * content URI to show that no plain field text appears, then passes the same URI to the import
 * picker. It follows the imported game through the creation steps, whose visibility and locking
 * must match the flags. The second test feeds in three damaged files and a cancelled picker, none
 * of which may save a game, then shows that a game whose config is not JSON cannot be exported.
 * pickForImport drives Home's new-game dialog to the document picker and answers it.
 */
package fr.alvatro.vibeandseek

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import fr.alvatro.vibeandseek.data.GameEntity
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.model.FieldAccess
import fr.alvatro.vibeandseek.model.StepVisibility
import fr.alvatro.vibeandseek.model.TemplateConfig
import fr.alvatro.vibeandseek.utils.GameConfigUtils
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Share a saved game as an encrypted file (job 10) and import it back on Home (job 11). */
@RunWith(RobolectricTestRunner::class)
class ShareImportTest {
    /**
     * Each test assigns this before anything else, because tearDown stops it unconditionally.
     */
    private lateinit var h: AppHarness
    /**
     * A getter, so each use resolves the database from the current harness's application.
     */
    private val dao get() = PlayAreaDatabase.getDatabase(h.app).gameDao()
    /**
     * The template seeded in the first test and exported directly in the second. Its playAreaName
     * is the name that appears later in the zone spinner.
     */
    private val park = TemplateConfig(
        playAreaName = "Park", maxTokens = 7, musicUrl = "http://127.0.0.1/win.mp3",
        polygonVertices = """[{"lat":48.85,"lng":2.35},{"lat":48.86,"lng":2.35},{"lat":48.86,"lng":2.36}]""",
        treasureLatitude = 48.857, treasureLongitude = 2.352
    )

    @After
    fun tearDown() = h.stop()

    @Test
    fun aSharedGameIsAnEncryptedFileThatImportsBackWithItsFlags() {
        h = AppHarness().start()
        // Inserted straight into the database, then the test waits until Home's list shows the row
        // before pressing its share button.
        runBlocking { dao.insert(GameEntity(name = "Park game", configJson = park.toJson())) }
        AppHarness.waitFor { rows().size == 1 }
        rows()[0].findViewById<View>(R.id.btn_share).performClick()
        AppHarness.idle()
        assertTrue(h.currentFragment is ShareFragment)

        // Display as is, zone locked, victory hidden and locked, treasure hidden.
        for (id in listOf(R.id.switch_zone_locked, R.id.switch_victory_visible, R.id.switch_victory_locked, R.id.switch_treasure_visible)) {
            // Each click flips one switch from its default. The resulting flags are asserted after
            // the import.
            h.view<SwitchMaterial>(id).performClick()
        }
        h.view<View>(R.id.btn_export_game).performClick()
        AppHarness.idle()
        assertEquals(h.activity.getString(R.string.export_success), ShadowToast.getTextOfLatestToast())
        // The export starts a chooser wrapping an ACTION_SEND intent. The inner intent must grant
        // read access to its content URI.
        val chooser = shadowOf(h.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated on newer APIs, hence the suppression.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // ISO_8859_1 maps every byte to one character, so arbitrary ciphertext turns into a string
        // without decoding errors and can be searched with contains.
        val text = String(h.app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }, Charsets.ISO_8859_1)
        // The check covers a value, a field name, a JSON key and the template's name: none of them
        // may appear in the exported bytes.
        for (plain in listOf("Park", "48.857", "treasureLatitude", "visibilityJson")) assertFalse(plain, text.contains(plain))

        // Home > New game > Import, the picker answers with the shared file.
        h.activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.idle()
        // Imports the very file just exported, through the content URI taken from the share
        // intent.
        pickForImport(Activity.RESULT_OK, uri)
        AppHarness.waitFor { h.currentFragment is Step1VictoryFragment }
        val saved = runBlocking { dao.getAll().first() }
        // Two games: the seeded "Park game" plus the imported one.
        assertEquals(2, saved.size)
        val imported = saved.single { it.name == "Park" }
        // Read against the comment above the switch loop, each pair is one step's access after the
        // switches were flipped.
        val flags = StepVisibility(FieldAccess(true, false), FieldAccess(true, true), FieldAccess(false, true), FieldAccess(false, false))
        // Apart from visibilityJson the imported config equals the original, so the round trip
        // through encryption loses no field.
        assertEquals(park.copy(visibilityJson = flags.toJson()), TemplateConfig.fromJson(imported.configJson))

        // Step 1: victory hidden; display settings and the template's attempts shown.
        assertEquals(View.GONE, h.view<View>(R.id.victory_section).visibility)
        assertTrue(h.view<View>(R.id.display_section).isShown)
        // Attempts stay editable and are prefilled with the template's 7.
        assertTrue(h.view<EditText>(R.id.max_tokens_input).isEnabled)
        assertEquals("7", h.view<EditText>(R.id.max_tokens_input).text.toString())
        h.view<View>(R.id.btn_next_step1).performClick()
        AppHarness.idle()

        // Step 2: the imported zone is offered, choosing and creating a zone are locked.
        assertTrue(h.currentFragment is Step2Fragment)
        // The spinner is filled asynchronously, so the test waits for its single entry before
        // reading the selection.
        AppHarness.waitFor { h.view<Spinner>(R.id.zone_spinner).adapter?.count == 1 }
        assertEquals("Park", h.view<Spinner>(R.id.zone_spinner).selectedItem)
        // With the zone locked, neither the spinner nor the new-zone button can be used.
        assertFalse(h.view<Spinner>(R.id.zone_spinner).isEnabled)
        assertFalse(h.view<View>(R.id.btn_new_zone).isEnabled)
        h.view<View>(R.id.btn_next_step2).performClick()
        AppHarness.idle()

        // Step 3: treasure placement hidden.
        assertTrue(h.currentFragment is MapSetupFragment)
        assertEquals(View.GONE, h.view<View>(R.id.treasure_section).visibility)
    }

    @Test
    fun filesThatAreNotIntactExportsAreRefusedAndACancelledPickerDoesNothing() {
        h = AppHarness().start()
        // Exports directly through the utility, which leaves the encrypted file in the cache
        // directory under the name read on the next line.
        GameConfigUtils.encryptAndShare(h.activity, park)
        val export = File(h.app.cacheDir, "vibe_and_seek_game.vns").readBytes()
        // Adds 1 to the byte 20 positions from the end of a copy, so the file keeps its length but
        // its content no longer matches.
        val altered = export.copyOf().also { it[it.size - 20] = (it[it.size - 20] + 1).toByte() }
        // Three rejects: the unencrypted JSON, the altered copy, and the export cut short by 4
        // bytes.
        for (content in listOf(park.toJson().toByteArray(), altered, export.copyOf(export.size - 4))) {
            // The same file name is reused and overwritten on each pass.
            val file = File(h.app.cacheDir, "picked").apply { writeBytes(content) }
            // The authority is built as packageName + ".fileprovider" and must match the app's
            // declared provider for getUriForFile to accept the file.
            pickForImport(Activity.RESULT_OK, FileProvider.getUriForFile(h.app, "${h.app.packageName}.fileprovider", file))
            AppHarness.waitFor { snackbarText() != null }
            assertEquals(h.activity.getString(R.string.import_failed), snackbarText())
            assertTrue(h.currentFragment is HomeFragment)
            // Ten seconds let the snackbar go away. Without that, the next pass's wait could see
            // this snackbar instead of a new one.
            AppHarness.advance(10_000)
            assertNull(snackbarText())
        }
        // A cancelled picker returns no data Intent at all.
        pickForImport(Activity.RESULT_CANCELED, null)
        AppHarness.advance(1_000)
        assertNull(snackbarText())
        assertTrue(h.currentFragment is HomeFragment)
        // None of the rejected or cancelled imports may have saved a game.
        assertEquals(0, runBlocking { dao.getAll().first() }.size)

        // A saved game whose config does not parse cannot be exported.
        runBlocking { dao.insert(GameEntity(name = "Broken", configJson = "not json")) }
        AppHarness.waitFor { rows().size == 1 }
        rows()[0].findViewById<View>(R.id.btn_share).performClick()
        AppHarness.idle()
        // Clears earlier started activities, so the null check below can only fail on a chooser
        // opened by this export.
        shadowOf(h.activity).clearNextStartedActivities()
        h.view<View>(R.id.btn_export_game).performClick()
        AppHarness.idle()
        // A config that does not parse is refused with the same import_failed text, shown as a
        // toast.
        assertEquals(h.activity.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(h.activity).nextStartedActivity)
    }

    private fun rows(): List<View> {
        val recycler = h.view<RecyclerView>(R.id.games_recycler)
        // Only laid-out view holders are returned: mapNotNull drops positions that have no view
        // bound.
        return (0 until (recycler.adapter?.itemCount ?: 0)).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Home > New game > Import, then the document picker answers with [resultCode] and [uri]. */
    private fun pickForImport(resultCode: Int, uri: Uri?) {
        h.view<View>(R.id.btn_new_game).performClick()
        AppHarness.idle()
        // Item 1 of the new-game dialog is the Import entry, per the comment above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        AppHarness.idle()
        val picker = shadowOf(h.activity).nextStartedActivityForResult
        assertNotNull(picker)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // When uri is null the result carries no Intent, as a cancelled picker does.
        shadowOf(h.activity).receiveResult(picker.intent, resultCode, uri?.let { Intent().setData(it) })
        AppHarness.idle()
    }

    /**
     * Searches the whole decor view. isShown is true only if the view and all its ancestors are
     * visible, so a snackbar that is hidden but still attached counts as none.
     */
    private fun snackbarText(): String? = find(h.activity.window.decorView) {
        it.id == com.google.android.material.R.id.snackbar_text && it.isShown
    }?.let { (it as TextView).text.toString() }

    /**
     * Depth-first: a matching view is returned before its children, and children are tried in
     * index order.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }
}
