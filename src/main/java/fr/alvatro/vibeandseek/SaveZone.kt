/*
 * Saves the zone being edited. Its vertices and exclusion zones are serialized to JSON strings
 * through PolygonVerticesConverter. The PlayArea is then updated when editingId is positive and
 * inserted otherwise. In game setup mode, the resulting id is handed back to the previous screen
 * before the editor is popped.
 */
package fr.alvatro.vibeandseek

import androidx.navigation.fragment.findNavController

import fr.alvatro.vibeandseek.data.PlayArea
import fr.alvatro.vibeandseek.data.PolygonVertex
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter

// ─────────────────────────────────────────────
//  SAVE
// ─────────────────────────────────────────────

internal suspend fun PlayAreaEditorFragment.saveZone(name: String) {
    val polygonJson = PolygonVerticesConverter.fromList(
        zoneVertices.map { PolygonVertex(it.latitude, it.longitude) }
    )
    val exclusionJson = PolygonVerticesConverter.exclusionZonesFromList(
        exclusionZones.map { zone ->
            zone.map { PolygonVertex(it.latitude, it.longitude) }
        }
    )

    val playArea = PlayArea(
        id               = if (editingId > 0) editingId else 0,
        name             = name,
        polygonVertices  = polygonJson,
        exclusionZones   = exclusionJson
    )

    // A positive editingId means an existing row, whose id is kept; otherwise the value returned
    // by insert becomes the saved id.
    val savedId = if (editingId > 0) {
        repository.update(playArea)
        editingId
    } else {
        repository.insert(playArea)
    }

    if (gameSetupMode) {
        // Zone créée depuis la config de jeu :
        // on transmet son id à l'écran précédent via le backstack.
        findNavController().previousBackStackEntry
            ?.savedStateHandle
            ?.set("saved_zone_id", savedId)
    }

    findNavController().popBackStack()
}
