/*
 * Redraws the game area for each polygon vertex list the manager emits.
 */
package fr.alvatro.vibeandseek

internal suspend fun ActiveGameFragment.collectPolygonVertices() {
    gameService?.gameManager?.polygonVertices?.collect(PolygonVerticesCollector(fragment = this))
}
