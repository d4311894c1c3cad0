package fr.alvatro.vibeandseek.model.haptics

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.time.Duration.Companion.milliseconds

/**
 * **Pulse & Fade Algorithm**
 *
 * This algorithm provides haptic feedback based on the treasure's proximity:
 * - **Approaching**: Produces a fast pulse of vibration whose intensity is determined by proximity.
 * - **Not Moving**: Emits a single pulse of vibration.
 * - **Moving Away**: Gradually fades out the vibration over time.
 *
 * The following factors are taken into account:
 * - Treasure proximity (intensity adjustment)
 * - User movement threshold (movement detection)
 * - Device vibration limits (clamped to avoid excessive strength)
 *
 * This algorithm updates the haptic feedback at defined time intervals.
 */
class PulseAndSlowDecreaseAlgorithm : HapticAlgorithm {

    /**
     * Returns the name of this haptic feedback algorithm.
     */
    override fun name(): String = "Pulse & Fade"

    /**
     * Provides a human-readable description of this algorithm for user selection.
     */
    override fun details(): String = "When you move closer, you feel fast pulses. When you move away, the vibration slowly fades out."

    /**
     * Executes the haptic feedback behavior based on movement and distance to the treasure.
     *
     * @param context The haptic context providing necessary parameters for execution.
     * @return A [Job] representing the coroutine execution for haptic feedback.
     */
    override fun execute(context: HapticContext): Job {
        // The inner launches are children of this job, so the returned Job completes only after
        // the pattern ends, and cancelling it stops the pattern.
        return context.scope.launch {
            // Without a previous distance nothing is played, so the first reading gives no
            // feedback.
            context.previousDistance?.let {
                // Negative means the user got closer. This sign picks the pulse or the fade branch
                // below.
                val distanceDiff = context.currentDistance - it

                // No feedback outside the haptic feedback radius
                if (context.currentDistance > context.treasureHapticsRadius) return@launch
                val intensity = computeIntensity(context.currentDistance, context.treasureHapticsRadius)

                // The idle pattern is off, then on, then off, each phase a third of the loop. With
                // a 900 ms loop, the pulse starts at 300 ms and is cut at 600 ms, and the last
                // third stays silent.
                if (abs(distanceDiff) < context.moveThreshold) {
                    // User is idle
                    launch {
                        context.hapticsManager.setIntensity(0.0)
                        delay((context.algoLoopDuration / 3L).milliseconds)
                        context.hapticsManager.setIntensity(clampIntensity(intensity, context))
                        delay((context.algoLoopDuration / 3L).milliseconds)
                        context.hapticsManager.setIntensity(0.0)
                    }
                } else {
                    val finalDuration = context.algoLoopDuration
                    // User is moving: adjust vibration pattern based on direction
                    if (distanceDiff < 0) {
                        // Moving closer: Fast pulsing effect
                        val cycleDurationMillis = 280L
                        // Integer division gives 186 and 93, so one cycle lasts 279 ms, not 280.
                        val activeDurationMillis = cycleDurationMillis * 2 / 3 // 186ms
                        val inactiveDurationMillis = cycleDurationMillis / 3   // 93ms
                        // With a 1000 ms loop there are 3 cycles, about 837 ms. A loop under 280
                        // ms gives zero cycles and no pulse.
                        val cycles = finalDuration / cycleDurationMillis
                        launch {
                            repeat(cycles.toInt()) {
                                context.hapticsManager.setIntensity(clampIntensity(intensity, context))
                                delay(activeDurationMillis.milliseconds)
                                context.hapticsManager.setIntensity(0.0)
                                delay(inactiveDurationMillis.milliseconds)
                            }
                        }

                    } else {
                        // Moving away: Gradually fading vibration
                        val stepDurationMillis = 100L
                        // With a 1000 ms loop there are 10 steps at 1.0, 0.9 … 0.1 of the
                        // intensity. A loop under 100 ms skips straight to the final zero.
                        val steps = finalDuration / stepDurationMillis
                        launch {
                            repeat(steps.toInt()) { step ->
                                val progress = step.toDouble() / steps
                                val currentIntensity = intensity * (1 - progress)
                                context.hapticsManager.setIntensity(clampIntensity(currentIntensity, context))
                                delay(stepDurationMillis.milliseconds)
                            }
                            // Progress never reaches 1, so the last step is still on. This
                            // explicit zero ends the fade.
                            context.hapticsManager.setIntensity(0.0)
                        }
                    }
                }
            }
        }
    }
}
