package fr.alvatro.vibeandseek.model.haptics

import fr.alvatro.vibeandseek.model.HapticsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Snapshot of everything a [HapticAlgorithm] needs to produce a vibration.
 */
data class HapticContext(
    val hapticsManager: HapticsManager,
    val scope: CoroutineScope,
    val currentDistance: Float,
    val previousDistance: Float?,
    val treasureHapticsRadius: Float,
    val isLoopFinished: Boolean,
    val algoLoopDuration: Long,
    val moveThreshold: Float,
    val intensityMinPercent: Int = 0,
    val intensityMaxPercent: Int = 100,
)
