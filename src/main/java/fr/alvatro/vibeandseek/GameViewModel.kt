package fr.alvatro.vibeandseek

import androidx.lifecycle.ViewModel

import fr.alvatro.vibeandseek.model.CheckMarkerInfo


/**
 * Kept in a ViewModel so the marker list survives configuration changes.
 */
class GameViewModel : ViewModel() {
    /**
     * List of check markers dropped in the current game.
     */
    val checkMarkers: MutableList<CheckMarkerInfo> = ArrayList()
}
