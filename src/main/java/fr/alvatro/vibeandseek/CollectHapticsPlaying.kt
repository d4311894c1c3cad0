/*
 * Collects the haptics playing state into HapticsPlayingCollector; returns at once without a
 * service or manager.
 */
package fr.alvatro.vibeandseek

internal suspend fun ActiveGameFragment.collectHapticsPlaying() {
    gameService?.hapticsManager?.isPlaying?.collect(HapticsPlayingCollector(this))
}
