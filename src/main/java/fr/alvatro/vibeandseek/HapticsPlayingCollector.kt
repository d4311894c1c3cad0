/*
 * On each haptics play-state change, labels the toggle button stop or resume and cancels any
 * running loop collection. While playing, it starts a new collection in the fragment's lifecycle
 * scope; when stopped, it resets the loop progress to zero.
 */
package fr.alvatro.vibeandseek

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class HapticsPlayingCollector(
    private val fragment: ActiveGameFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.hapticsToggleButton.text = if (value) {
            fragment.getString(R.string.btn_stop_haptics)
        } else {
            fragment.getString(R.string.btn_resume_haptics)
        }
        fragment.hapticLoopJob?.cancel()
        if (value) {
            fragment.hapticLoopJob = fragment.lifecycleScope.launch {
                fragment.gameService?.hapticsManager?.hapticCycle?.collect(HapticLoopCollector(fragment))
            }
        } else {
            fragment.hapticLoopProgress.progress = 0
        }
    }
}
