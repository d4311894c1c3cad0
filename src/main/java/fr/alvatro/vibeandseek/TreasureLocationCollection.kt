/*
 * Forwards treasure locations to a TreasureLocationCollector; skipped without a service or a
 * manager.
 */
package fr.alvatro.vibeandseek

internal suspend fun ActiveGameFragment.collectTreasureLocation() {
    gameService?.gameManager?.treasureLocation?.collect(TreasureLocationCollector(fragment = this))
}
