/*
 * Restarts a progress-bar animation on each emitted tick while haptics are playing, so the bar
 * fills from zero to its max over one algorithm loop. The previous animator is kept in a field and
 * cancelled first.
 */
package fr.alvatro.vibeandseek

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import kotlinx.coroutines.flow.FlowCollector

internal class HapticLoopCollector(
    private val fragment: ActiveGameFragment,
) : FlowCollector<Unit> {

    private var runningAnimator: ValueAnimator? = null

    override suspend fun emit(value: Unit) {
        // Ticks that arrive after the fragment is detached are ignored.
        if (!fragment.isAdded) return
        if (fragment.gameService?.hapticsManager?.isPlaying?.value != true) return

        runningAnimator?.cancel()
        fragment.hapticLoopProgress.progress = 0
        val animator = ValueAnimator.ofInt(0, fragment.hapticLoopProgress.max).apply {
            // Falls back to 3000 ms when no game manager is reachable.
            duration = fragment.gameService?.gameManager?.algoLoopDuration ?: 3000L
            interpolator = LinearInterpolator()
            addUpdateListener { fragment.hapticLoopProgress.progress = it.animatedValue as Int }
        }
        animator.start()
        runningAnimator = animator
    }
}
