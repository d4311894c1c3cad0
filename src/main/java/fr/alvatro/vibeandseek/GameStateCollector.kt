/*
 * Turns each emitted game state into updates on the active game fragment: labels, map overlays or
 * navigation to another screen. Playing states refresh the text views and, when a current location
 * is known, the haptics circle and check markers. Finished and GameOver navigate to the result
 * screens, and any other state hides the labels. Display options are read from the GameManager on
 * every emission, so a null manager hides the distance and intensity labels.
 */
package fr.alvatro.vibeandseek

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameState
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.FlowCollector

internal class GameStateCollector(
    private val gm: GameManager?,
    private val fragment: ActiveGameFragment,
) : FlowCollector<GameState> {

    override suspend fun emit(value: GameState) {
        when (value) {
            is GameState.Playing -> {
                if (gm?.showDistanceText == true) {
                    // A null distance shows "--"; otherwise it is rounded to a whole number, e.g.
                    // 12.6 becomes "13".
                    val distanceStr = value.distance?.roundToInt()?.toString() ?: "--"
                    fragment.proximityTextView.text = fragment.getString(R.string.distance_format, distanceStr)
                    fragment.proximityTextView.visibility = View.VISIBLE
                } else {
                    fragment.proximityTextView.visibility = View.GONE
                }

                // Only visibility is toggled here; this collector never sets the intensity text.
                if (gm?.showIntensityText == true) {
                    fragment.intensityTextView.visibility = View.VISIBLE
                } else {
                    fragment.intensityTextView.visibility = View.GONE
                }

                fragment.tokensRemainingTextView.text = fragment.getString(R.string.attemps_format, value.tokensRemaining)
                fragment.tokensRemainingTextView.visibility = View.VISIBLE
                // The game-over label stays hidden for as long as the game is being played.
                fragment.gameOverTextView.visibility = View.GONE

                // Rafraîchir l'affichage de la zone de haptique
                val pos = value.currentLocation
                // Without a known location, the haptics circle and the check markers are left as
                // they were.
                if (pos != null) {
                    if (gm?.showPlayerHapticsArea == true) {
                        fragment.displayPlayerHapticsArea(pos)
                    } else {
                        // The circle is removed rather than hidden, so the next display call has
                        // to recreate it.
                        fragment.playerHapticsCircle?.remove()
                    }

                    // On affiche le marqueur uniquement si une vérification vient d'avoir lieu
                    val resultDist = value.lastCheckDistance
                    if (resultDist != null) {
                        fragment.addCheckMarker(pos, resultDist)
                    }
                }
            }
            is GameState.Finished -> {
                // Navigation vers l'écran de victoire
                val bundle = Bundle().apply {
                    // The victory screen receives the elapsed time as a Long under the "timeTaken"
                    // key.
                    putLong("timeTaken", value.result.timeTaken)
                }
                fragment.findNavController().navigate(R.id.action_activeGameFragment_to_victoryFragment, bundle)
            }
            is GameState.GameOver -> {
                // Navigation vers l'écran de fin de partie
                fragment.findNavController().navigate(R.id.action_activeGameFragment_to_gameResultsFragment)
            }
            else -> {
                // The intensity label and the map overlays are left unchanged by this branch.
                fragment.proximityTextView.visibility = View.GONE
                fragment.tokensRemainingTextView.visibility = View.GONE
                fragment.gameOverTextView.visibility = View.GONE
            }
        }
    }
}
