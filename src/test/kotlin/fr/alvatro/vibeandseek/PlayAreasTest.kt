/*
 * Drives the zones tab and the play area editor through the running app. A zone is drawn with
 * taps, validated, given an exclusion inside it, saved, reopened from the list, renamed and then
 * deleted after a confirmation dialog. Checks read both the views and the database through the
 * DAO, so the list order and the stored vertex JSON are compared with what the screen shows. A row
 * inserted straight into the database with updatedAt = 1 sits below the newly saved zone, which
 * makes the list order visible. The test ends by counting adapter change notifications after
 * several editor visits.
 */
package fr.alvatro.vibeandseek

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import fr.alvatro.vibeandseek.data.PlayArea
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs 8 and 9: the zones tab and the play area editor, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PlayAreasTest : MapScreenSteps() {

    @Test
    fun drawSaveReopenAndDeleteAZoneFromTheZonesTab() {
        h = AppHarness().start()
        openZonesTab()
        // The empty state must be showing before the direct insert, so the row added next reaches
        // the list as a live update and not as part of its first load.
        AppHarness.waitFor { h.view<View>(R.id.empty_state).visibility == View.VISIBLE }
        // An older area, so the list order shows.
        val oldId = runBlocking { dao().insert(PlayArea(name = "Old", polygonVertices = "[]", updatedAt = 1)) }

        // Add: three taps make the zone valid, a fourth adds a vertex; then an exclusion inside it.
        click(R.id.fab_add_zone)
        assertTrue(h.currentFragment is PlayAreaEditorFragment)
        tap(p(0, 0)); tap(p(0, 10)); tap(p(10, 10))
        // The validate button is visible after three taps, the fewest points that enclose an area.
        assertEquals(View.VISIBLE, h.view<View>(R.id.btn_validate).visibility)
        tap(p(10, 0))
        // One marker per tapped vertex: four taps give four markers.
        assertEquals(4, map().markers.size)
        click(R.id.btn_validate)
        // Validating turns the vertices into a polygon and removes their markers, so the three
        // exclusion taps below start from zero markers.
        assertEquals(0, map().markers.size)
        assertEquals(h.activity.getString(R.string.instruction_zone_validated), h.view<TextView>(R.id.instruction_text).text)
        tap(p(2, 2)); tap(p(2, 4)); tap(p(4, 4))
        click(R.id.btn_validate)
        // The outer ring keeps tap order, and the second validated ring becomes the polygon's only
        // hole.
        assertEquals(listOf(p(0, 0), p(0, 10), p(10, 10), p(10, 0)), map().polygons[0].points)
        assertEquals(listOf(listOf(p(2, 2), p(2, 4), p(4, 4))), map().polygons[0].holes)

        // Saving stays disabled until a name is entered.
        assertFalse(h.view<View>(R.id.btn_save_zone).isEnabled)
        h.view<EditText>(R.id.zone_name_input).setText("Park")
        click(R.id.btn_save_zone)
        // Saving is asynchronous, so the wait covers both the return to the list and the list
        // reaching two rows.
        AppHarness.waitFor { h.currentFragment is PlayAreaListFragment && list().adapter?.itemCount == 2 }
        // "Old" is at position 1 because its updatedAt of 1 is older than the zone just saved.
        assertEquals("Old", row(list(), 1).findViewById<TextView>(R.id.zone_name).text)
        val park = row(list(), 0)
        assertEquals("Park", park.findViewById<TextView>(R.id.zone_name).text)
        assertEquals("4 vertices", park.findViewById<TextView>(R.id.zone_details).text.toString())
        val stored = rows().first()
        // The stored JSON must decode back to the four vertices and the single exclusion that were
        // drawn.
        assertEquals(4, PolygonVerticesConverter.toList(stored.polygonVertices).size)
        assertEquals(1, PolygonVerticesConverter.exclusionZonesToList(stored.exclusionZones).size)

        // Tap: the editor opens it drawn, camera on the vertices' mean; saving again updates the row.
        park.performClick()
        AppHarness.waitFor { map().polygons.isNotEmpty() }
        assertEquals("Park", h.view<EditText>(R.id.zone_name_input).text.toString())
        assertEquals(1, map().polygons[0].holes.size)
        // The camera targets the mean of the vertices: (0 + 0 + 10 + 10) / 4 = 5 on each axis.
        // Only latitude is compared, with a 1e-9 tolerance.
        assertEquals(p(5, 5).latitude, map().cameraPosition.target.latitude, 1e-9)
        h.view<EditText>(R.id.zone_name_input).setText("Big park")
        click(R.id.btn_save_zone)
        AppHarness.waitFor { h.currentFragment is PlayAreaListFragment && rows().first().name == "Big park" }
        // The id is unchanged, so saving a reopened zone updates its row instead of inserting a
        // new one, and the renamed zone still lists first.
        assertEquals(listOf(stored.id, oldId), rows().map { it.id })

        // Delete asks first: cancel keeps the area, confirm removes it and returns to the list.
        AppHarness.waitFor { list().adapter?.itemCount == 2 }
        row(list(), 0).performClick()
        AppHarness.waitFor { map().polygons.isNotEmpty() }
        click(R.id.btn_delete_zone)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // After Cancel the editor must still be shown and the area kept.
        AppHarness.idle()
        assertTrue(h.currentFragment is PlayAreaEditorFragment)
        click(R.id.btn_delete_zone)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming deletes the row and goes back to the list, leaving only "Old".
        AppHarness.waitFor { h.currentFragment is PlayAreaListFragment && rows().map { it.name } == listOf("Old") }
        AppHarness.waitFor { list().adapter?.itemCount == 1 }

        // After three trips to the editor, one change still refreshes the list once.
        AppHarness.settle()
        var refreshes = 0
        // The observer is registered only after settle(), so notifications from the earlier editor
        // trips are not counted.
        list().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { refreshes++ }
        })
        // The delete bypasses the UI, so any refresh can only come from the list observing the
        // database.
        runBlocking { dao().deleteById(oldId) }
        AppHarness.waitFor { h.view<View>(R.id.empty_state).visibility == View.VISIBLE }
        AppHarness.settle()
        // Exactly one onChanged is expected. A higher count would mean the earlier trips to the
        // editor left extra refreshes on the same adapter.
        assertEquals(1, refreshes)
    }

    private fun list() = h.view<RecyclerView>(R.id.recycler_view)

    private fun dao() = PlayAreaDatabase.getDatabase(h.app).playAreaDao()

    /**
     * Takes only the first emission of the getAll flow, a one-off snapshot of the rows.
     */
    private fun rows() = runBlocking { dao().getAll().first() }
}
