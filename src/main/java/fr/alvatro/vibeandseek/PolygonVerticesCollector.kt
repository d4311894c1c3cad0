/*
 * Draws the game area, together with the current exclusion zones, whenever a vertex list arrives.
 */
package fr.alvatro.vibeandseek

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.FlowCollector

internal class PolygonVerticesCollector(
    private val fragment: ActiveGameFragment,
) : FlowCollector<List<LatLng>> {

    override suspend fun emit(vertices: List<LatLng>) {
        val gm = fragment.gameService?.gameManager
        // Without a manager, there are no exclusions.
        val excludedAreas = gm?.exclusionZones?.value ?: emptyList()
        // Fewer than three vertices cannot form a polygon, so nothing is drawn.
        if (vertices.size >= 3) {
            fragment.displayGameArea(vertices, excludedAreas)
        }
    }
}
