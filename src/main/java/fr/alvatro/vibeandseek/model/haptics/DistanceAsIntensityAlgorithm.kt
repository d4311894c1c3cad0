/*
 * Sets one vibration level from the distance: each execute launches a coroutine that sets the
 * computeIntensity result once, with no pulsing.
 */
package fr.alvatro.vibeandseek.model.haptics

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Vibration strength directly reflects the distance to the treasure. */
class DistanceAsIntensityAlgorithm : HapticAlgorithm {
    override fun name() = "Distance as Intensity"
    override fun details() = "The vibration strength directly reflects your distance: the closer you are to the treasure, the stronger the vibration."

    override fun execute(context: HapticContext): Job = context.scope.launch {
        // With a 20 m radius, 5 m gives 0.75, and anything at or beyond 20 m gives 0.
        val intensity = computeIntensity(context.currentDistance, context.treasureHapticsRadius)
        context.hapticsManager.setIntensity(intensity)
    }
}
