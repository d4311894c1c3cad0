package fr.alvatro.vibeandseek.model.haptics

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * **Smooth Ramp Algorithm**
 *
 * Provides a continuous vibration effect based on the user's movement relative to the treasure:
 * - **Approaching the Treasure**: Gradually increases the vibration intensity.
 * - **Moving Away**: Gradually decreases the vibration intensity.
 * - **Not Moving**: Maintains a constant vibration, adjusted by the treasure's proximity.
 *
 * This algorithm is useful for subtle, non-intrusive haptic feedback that enhances awareness
 * without overwhelming the user.
 *
 * The vibration update occurs periodically, ensuring smooth transitions.
 */
class SmoothRampAlgorithm : HapticAlgorithm {

    /**
     * Returns the name of this haptic feedback algorithm.
     */
    override fun name(): String = "Smooth Ramp"

    /**
     * Provides a human-readable description for user selection.
     */
    override fun details(): String =
        "A gentle vibration that smoothly increases or decreases in intensity as you move closer to or farther from the treasure."

    /**
     * Executes the haptic feedback behavior based on movement and distance to the treasure.
     *
     * @param context The haptic context providing necessary parameters for execution.
     * @return A [Job] representing the coroutine execution for haptic feedback.
     */
    override fun execute(context: HapticContext): Job {
        return context.scope.launch {
            // Determine user's movement and its direction; without a previous distance the user counts as walking
            val isApproaching = context.previousDistance != null &&
                    context.currentDistance < context.previousDistance
            // With no previous distance, isApproaching is false, so the first reading ramps down
            // from the target.
            val isWalking = context.previousDistance == null || abs(context.currentDistance - context.previousDistance) >= context.moveThreshold

            // Compute vibration intensity based on proximity
            val targetIntensity = computeIntensity(context.currentDistance, context.treasureHapticsRadius)

            if (!isWalking) {
                // If the user is not moving, hold a constant vibration at half the target intensity
                context.hapticsManager.setIntensity(targetIntensity/2)
                // With a 1000 ms loop the half-strength hold lasts 900 ms. It stops before the
                // next run starts.
                val dur = context.algoLoopDuration - 100L // slightly shorter than the loop
                delay(dur)
                context.hapticsManager.setIntensity(0.0)
                return@launch
            }

            // Define vibration start and end values based on movement direction
            val startValue: Double
            val endValue: Double

            if (isApproaching) {
                startValue = 0.0
                endValue = targetIntensity
            } else {
                startValue = targetIntensity
                endValue = 0.0
            }

            // Define vibration transition parameters
            val rampDuration = context.algoLoopDuration - 100L
            // With a 1000 ms loop there are 36 steps of 25 ms, which is 900 ms in total.
            val steps = rampDuration / 25L
            // With a target of 0.8 and 36 steps, each step moves about 0.022, reaching 0.8 on the
            // last step.
            val stepSize = (endValue - startValue) / steps
            val stepDuration = 25L
            var currentIntensity = startValue

            // Gradually ramp up or down vibration intensity over time without overshooting
            repeat(steps.toInt()) {
                // While not playing, the output is zero and the ramp does not advance. It resumes
                // from the same value later.
                if (context.hapticsManager.isPlaying.value) {
                    // The bounds are swapped per direction, because coerceIn throws when its
                    // minimum exceeds its maximum.
                    currentIntensity = if (isApproaching) {
                        (currentIntensity + stepSize).coerceIn(startValue, endValue)
                    } else {
                        (currentIntensity + stepSize).coerceIn(endValue, startValue)
                    }
                    context.hapticsManager.setIntensity(currentIntensity)
                } else {
                    context.hapticsManager.setIntensity(0.0)
                }
                delay(stepDuration)
            }

            // Ensure final vibration state is set correctly
            context.hapticsManager.setIntensity(0.0)
        }
    }
}
