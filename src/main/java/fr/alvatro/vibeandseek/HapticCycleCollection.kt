package fr.alvatro.vibeandseek

import android.animation.ObjectAnimator

internal suspend fun collectHapticCycle(fragment: ActiveGameFragment) {
    // Kept outside collect so each cycle cancels the prior animation; null until the first
    // emission.
    var progressAnimator: ObjectAnimator? = null
    fragment.gameService?.hapticsManager?.hapticCycle?.collect {
        // Restart the loop progress on every new haptic cycle
        progressAnimator?.cancel()
        progressAnimator = ObjectAnimator.ofInt(fragment.hapticLoopProgress, "progress", 0, 100).apply {
            // The bar fills over one haptic loop; without a manager the loop lasts 3000 ms.
            duration = fragment.gameService?.gameManager?.algoLoopDuration ?: 3000L
            start()
        }
    }
}
