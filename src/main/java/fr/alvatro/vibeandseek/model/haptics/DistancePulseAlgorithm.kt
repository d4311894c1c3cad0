/*
 * Plays pulses that alternate full and half intensity, getting shorter and more numerous as the
 * treasure nears, then sets the intensity to zero.
 */
package fr.alvatro.vibeandseek.model.haptics

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Vibration pulses whose speed and intensity increase as the treasure gets closer.
 */
class DistancePulseAlgorithm : HapticAlgorithm {
    override fun name() = "Distance Pulse"
    override fun details() = "Vibration pulses become faster and stronger as you get closer, slower and weaker as you move farther."

    override fun execute(context: HapticContext): Job = context.scope.launch {
        val intensity = computeIntensity(context.currentDistance, context.treasureHapticsRadius)
        // The pulse runs from 600 ms at intensity 0 to 25 ms at 1; 0.5 gives 312 ms.
        val pulseDuration = (600 - 575 * intensity).toLong()
        val totalDuration = context.algoLoopDuration - 100L
        // Example: a 1000 ms loop leaves 900 ms, or 2 pulses of 312 ms; a loop of 100 ms or less
        // still plays one pulse.
        val pulseCount = (totalDuration / pulseDuration).coerceAtLeast(1)
        repeat(pulseCount.toInt()) {
            context.hapticsManager.setIntensity(intensity)
            delay(pulseDuration / 2)
            context.hapticsManager.setIntensity(intensity / 2.0)
            delay(pulseDuration / 2)
        }
        context.hapticsManager.setIntensity(0.0)
    }
}
