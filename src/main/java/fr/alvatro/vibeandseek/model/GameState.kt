/*
 * Models the game lifecycle as a sealed hierarchy, so a `when` over it can cover every state.
 */
package fr.alvatro.vibeandseek.model

import android.location.Location

sealed class GameState {
    data object Idle : GameState()
    data class Playing(
        val currentLocation: Location?,
        val distance: Float?,
        val tokensRemaining: Int,
        val lastCheckDistance: Float?,
        val previousDistance: Float?
    ) : GameState()
    data class Finished(val result: GameResult) : GameState()
    /**
     * Finished and GameOver carry the same payload, so only the subclass tells them apart.
     */
    data class GameOver(val result: GameResult) : GameState()
}
