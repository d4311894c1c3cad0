/*
 * Checks the play area editor's rules by driving it from the zones tab: vertex insert, append and
 * drag, undo across zone and exclusion edits, polygon delete mode, and the save conditions. Each
 * UI test opens a fresh harness through openEditor, and most draw the 10-unit square through
 * drawZone. The editor draws each exclusion both as its own polygon and as a hole of the zone, so
 * the checks read polygons[0] and its holes. One last test checks the JSON vertex converter
 * round-trip and its failures on malformed input.
 */
package fr.alvatro.vibeandseek

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.data.PolygonVertex
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the play area editor (job 9) rests on, driven through the editor opened from the zones tab. */
@RunWith(RobolectricTestRunner::class)
class ZoneEditorRulesTest : MapScreenSteps() {
    private val zone = listOf(p(0, 0), p(0, 10), p(10, 10), p(10, 0))
    /**
     * A triangle on the diagonal of the zone. p(3, 6) lies inside it; p(8, 2) lies below the
     * diagonal, in the zone only.
     */
    private val exclusion = listOf(p(2, 2), p(2, 8), p(8, 8))
    private val inExclusion = p(3, 6)
    private val inZoneOnly = p(8, 2)

    @Test
    fun insertGoesBetweenTheTwoTappedMarkersClosingEdgeAppendsAndDragMovesAVertex() {
        openEditor()
        drawZone()
        click(R.id.btn_edit_zone)
        assertInstruction(R.string.instruction_edit_zone)

        val x = p(5, 12)
        // In edit mode a tap only makes a pending vertex; it is placed between the next two
        // markers clicked.
        tap(x)
        assertInstruction(R.string.instruction_select_markers)
        markerClick(p(0, 10)); markerClick(p(10, 10))
        // Placed between (0,10) and (10,10), at index 2.
        assertEquals(listOf(p(0, 0), p(0, 10), x, p(10, 10), p(10, 0)), zonePoints())

        // Last then first, and first then last: the closing edge, so the vertex is appended.
        val y = p(5, -2)
        // Last then first vertex means the closing edge, so y goes to the end. Next, first then y,
        // which is now the last vertex, appends z after y.
        tap(y); markerClick(p(10, 0)); markerClick(p(0, 0))
        val z = p(-2, 5)
        tap(z); markerClick(p(0, 0)); markerClick(y)
        assertEquals(listOf(p(0, 0), p(0, 10), x, p(10, 10), p(10, 0), y, z), zonePoints())

        // The marker's position is set and the drag-end callback is called directly; the vertex at
        // index 2 follows the marker.
        val dragged = marker(x).apply { position = p(5, 15) }
        map().onMarkerDragListener.onMarkerDragEnd(dragged)
        assertEquals(p(5, 15), zonePoints()[2])
    }

    @Test
    fun undoRevertsEachKindOfAction() {
        openEditor()
        // Append while drawing the zone.
        tap(zone[0]); tap(zone[1]); tap(zone[2])
        click(R.id.btn_undo_vertex)
        // Undo removes the third point, and validate stays hidden with two points.
        assertEquals(2, map().markers.size)
        assertEquals(View.GONE, h.view<View>(R.id.btn_validate).visibility)
        tap(zone[2]); tap(zone[3]); click(R.id.btn_validate)

        // Zone edit: a pending insert is cancelled first, then insert and vertex delete are undone.
        click(R.id.btn_edit_zone)
        tap(p(5, 12))
        click(R.id.btn_undo_vertex)
        // The pending vertex is cancelled and only the 4 zone markers remain.
        assertEquals(4, map().markers.size)
        tap(p(5, 12)); markerClick(p(0, 10)); markerClick(p(10, 10))
        assertEquals(5, zonePoints().size)
        click(R.id.btn_undo_vertex)
        assertEquals(zone, zonePoints())
        markerClick(p(10, 10))
        click(R.id.btn_delete_vertex)
        assertEquals(listOf(p(0, 0), p(0, 10), p(10, 0)), zonePoints())
        click(R.id.btn_undo_vertex)
        assertEquals(zone, zonePoints())
        click(R.id.btn_done)

        // Append while drawing an exclusion; undoing its first point gives the exclusion up.
        tap(exclusion[0]); tap(exclusion[1])
        click(R.id.btn_undo_vertex)
        assertEquals(listOf(exclusion[0]), map().markers.map { it.position })
        // Undoing the exclusion's only point drops the exclusion and returns to the validated-zone
        // state.
        click(R.id.btn_undo_vertex)
        assertInstruction(R.string.instruction_zone_validated)
        assertEquals(View.VISIBLE, h.view<View>(R.id.edit_actions_layout).visibility)
        tap(exclusion[0]); tap(exclusion[1]); tap(exclusion[2]); click(R.id.btn_validate)
        // A second triangle inside the zone, separate from the first; p(8, 2) lies inside it.
        val second = listOf(p(9, 1), p(9, 5), p(6, 1))
        second.forEach { tap(it) }
        click(R.id.btn_validate)

        // Exclusion edit ("edit" targets the exclusions once a zone edit is done): insert and
        // vertex delete undone.
        click(R.id.btn_edit_zone); click(R.id.btn_done)
        assertEquals(h.activity.getString(R.string.btn_edit_exclusions), h.view<Button>(R.id.btn_edit_zone).text.toString())
        click(R.id.btn_edit_zone)
        // Tapping inside an exclusion selects it for editing, showing its 3 vertex markers.
        tap(inExclusion)
        assertEquals(3, map().markers.size)
        tap(p(1, 5)); markerClick(exclusion[0]); markerClick(exclusion[1])
        assertEquals(listOf(exclusion[0], p(1, 5), exclusion[1], exclusion[2]), map().polygons[0].holes[0])
        click(R.id.btn_undo_vertex)
        assertEquals(exclusion, map().polygons[0].holes[0])
        markerClick(exclusion[2])
        click(R.id.btn_delete_vertex)
        assertEquals(exclusion.take(2), map().polygons[0].holes[0])
        click(R.id.btn_undo_vertex)
        assertEquals(exclusion, map().polygons[0].holes[0])

        // An exclusion edit is undone on its own exclusion, even while another one is edited.
        markerClick(exclusion[2])
        click(R.id.btn_delete_vertex)
        click(R.id.btn_done)
        // Leaves the exclusion edit, then repeats the zone edit and done before editing exclusions
        // again.
        click(R.id.btn_edit_zone); click(R.id.btn_done); click(R.id.btn_edit_zone)
        tap(p(8, 2))
        assertEquals(second, map().markers.map { it.position })
        // The undo restores the vertex deleted from the first exclusion while the second is being
        // edited.
        click(R.id.btn_undo_vertex)
        assertEquals(listOf(exclusion, second), map().polygons[0].holes)
    }

    @Test
    fun deleteModeRemovesTheTappedExclusionBeforeTheZoneAndUndoRestoresBoth() {
        openEditor()
        drawZone()
        tap(exclusion[0]); tap(exclusion[1]); tap(exclusion[2]); click(R.id.btn_validate)
        h.view<EditText>(R.id.zone_name_input).setText("Yard")

        click(R.id.btn_delete_polygon)
        // Outside both polygons, the tap deletes nothing; the zone and the exclusion are still
        // both drawn.
        tap(p(20, 20))
        assertEquals(2, map().polygons.size)
        assertInstruction(R.string.instruction_delete_polygon)

        // Inside the exclusion (and so inside the zone too): only the exclusion goes.
        tap(inExclusion)
        assertEquals(1, map().polygons.size)
        assertEquals(zone, zonePoints())
        assertTrue(map().polygons[0].holes.isEmpty())
        click(R.id.btn_undo_vertex)
        assertEquals(listOf(exclusion), map().polygons[0].holes)

        // Inside the zone only: the zone and all its exclusions go, drawing starts over.
        click(R.id.btn_delete_polygon)
        tap(inZoneOnly)
        assertTrue(map().polygons.isEmpty())
        assertInstruction(R.string.instruction_draw_zone)
        // With no zone the save button is disabled even though a name is set.
        assertFalse(h.view<View>(R.id.btn_save_zone).isEnabled)
        click(R.id.btn_undo_vertex)
        assertEquals(zone, zonePoints())
        assertEquals(listOf(exclusion), map().polygons[0].holes)
        assertInstruction(R.string.instruction_zone_validated)
        assertTrue(h.view<View>(R.id.btn_save_zone).isEnabled)
    }

    @Test
    fun saveNeedsANonBlankNameAndThreeZoneVertices() {
        openEditor()
        val save = h.view<Button>(R.id.btn_save_zone)
        val name = h.view<EditText>(R.id.zone_name_input)
        name.setText("Yard")
        tap(zone[0]); tap(zone[1])
        assertFalse(save.isEnabled)
        tap(zone[2])
        assertTrue(save.isEnabled)
        // A name of only spaces counts as blank and disables save again.
        name.setText("   ")
        assertFalse(save.isEnabled)
        // Clicking must neither leave the editor nor store a row.
        click(R.id.btn_save_zone)
        AppHarness.advance(100)
        assertTrue(h.currentFragment is PlayAreaEditorFragment)
        assertTrue(runBlocking { PlayAreaDatabase.getDatabase(h.app).playAreaDao().getAll().first() }.isEmpty())
    }

    @Test
    fun storedVerticesRoundTripAndMalformedJsonFails() {
        val vertices = listOf(PolygonVertex(48.8566, 2.3522), PolygonVertex(-33.5, 151.25))
        assertEquals(vertices, PolygonVerticesConverter.toList(PolygonVerticesConverter.fromList(vertices)))
        assertEquals(listOf(vertices), PolygonVerticesConverter.exclusionZonesToList(PolygonVerticesConverter.exclusionZonesFromList(listOf(vertices))))

        // Malformed JSON, a vertex without "lng", and a flat vertex list given to the nested
        // exclusion reader all throw.
        assertThrows(JSONException::class.java) { PolygonVerticesConverter.toList("not json") }
        assertThrows(JSONException::class.java) { PolygonVerticesConverter.toList("""[{"lat":48.0}]""") }
        assertThrows(JSONException::class.java) { PolygonVerticesConverter.exclusionZonesToList("""[{"lat":48.0,"lng":2.0}]""") }
    }

    private fun openEditor() {
        h = AppHarness().start()
        openZonesTab()
        click(R.id.fab_add_zone)
    }

    private fun drawZone() {
        zone.forEach { tap(it) }
        click(R.id.btn_validate)
    }

    /** The zone as drawn: the first polygon on the map. */
    private fun zonePoints() = map().polygons[0].points

    /**
     * Compares the instruction label's text with the string resource.
     */
    private fun assertInstruction(res: Int) =
        assertEquals(h.activity.getString(res), h.view<TextView>(R.id.instruction_text).text.toString())
}
