package fr.alvatro.vibeandseek

import android.view.View
import fr.alvatro.vibeandseek.model.GameManager

/**
 * Shows the play-area row in the legend and toggles the player-area row based on
 * [GameManager.showLegendPlayerHapticsArea]. No-op when [manager] is null.
 */
internal fun ActiveGameFragment.applyLegendVisibility(manager: GameManager?) {
    if (manager == null) return
    legendPlayAreaRow.visibility = View.VISIBLE
    // GONE rather than INVISIBLE, so the hidden row takes no layout space.
    legendPlayerHapticsAreaRow.visibility = if (manager.showLegendPlayerHapticsArea) View.VISIBLE else View.GONE
}
