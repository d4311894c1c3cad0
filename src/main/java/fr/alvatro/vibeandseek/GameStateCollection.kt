/*
 * Forwards each game state to a GameStateCollector; skipped when no service exists.
 */
package fr.alvatro.vibeandseek

import fr.alvatro.vibeandseek.model.GameManager

internal suspend fun ActiveGameFragment.collectGameState(gm: GameManager?) {
    gameService?.gameState?.collect(GameStateCollector(gm, this))
}
