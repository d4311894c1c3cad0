package fr.alvatro.vibeandseek

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class HapticLoopCollector(
    private val fragment: ActiveGameFragment,
    private val animatorRef: Ref.ObjectRef<ValueAnimator>,
) : FlowCollector<Unit> {

    /**
     * Each tick restarts the progress sweep, only while the fragment is attached and haptics are
     * playing.
     */
    override suspend fun emit(value: Unit) {
        if (!fragment.isAdded) return
        val service = fragment.gameService
        if (service?.hapticsManager?.isPlaying?.value != true) return

        // Cancelling the previous animator first stops two sweeps from writing to the bar at once.
        animatorRef.element?.cancel()
        fragment.hapticLoopProgress.progress = 0
        // Without a manager, the sweep lasts 3000 ms.
        val duration = fragment.gameService?.gameManager?.algoLoopDuration ?: 3000L
        val animator = ValueAnimator.ofInt(0, fragment.hapticLoopProgress.max).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener { fragment.hapticLoopProgress.progress = it.animatedValue as Int }
        }
        animator.start()
        animatorRef.element = animator
    }
}
