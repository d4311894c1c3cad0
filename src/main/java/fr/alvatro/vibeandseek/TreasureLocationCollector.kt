/*
 * Places the treasure marker for each non-null location; a null emission leaves the map unchanged.
 */
package fr.alvatro.vibeandseek

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

internal class TreasureLocationCollector(
    private val fragment: ActiveGameFragment,
) : FlowCollector<Location?> {

    override suspend fun emit(treasureLocation: Location?) {
        if (treasureLocation != null) {
            fragment.showTreasureMarker(treasureLocation)
        }
    }
}
