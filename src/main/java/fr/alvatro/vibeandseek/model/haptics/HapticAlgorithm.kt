package fr.alvatro.vibeandseek.model.haptics

import kotlinx.coroutines.Job

/**
 * Encapsulates a haptic feedback strategy driven by the distance to the treasure.
 *
 * An implementation is responsible for vibrating the device accordingly. Several
 * algorithms live in this package.
 */
interface HapticAlgorithm {
    fun name(): String

    fun details(): String

    /**
     * Executes the algorithm for the given [context] and returns the [Job] of
     * the launched coroutine, allowing the caller to cancel it.
     */
    fun execute(context: HapticContext): Job

    /**
     * Maps a [distance] to a [0,1] intensity, where 1 means "at the treasure".
     *
     * The default implementation scales linearly between 0 (at [treasureHapticsRadius])
     * and 1 (at the treasure itself).
     */
    fun computeIntensity(distance: Float, treasureHapticsRadius: Float): Double =
        (1.0 - distance / treasureHapticsRadius).coerceIn(0.0, 1.0)

    /**
     * Applies the user-configured [HapticContext.intensityMinPercent] /
     * [HapticContext.intensityMaxPercent] bounds to a raw [intensity] in [0,1].
     *
     * Both bounds scale with treasure proximity:
     * - away (intensity ≈ 0): output tracks [HapticContext.intensityMinPercent],
     *   so this is the vibration felt near the edge of the buzz radius;
     * - at the chest (intensity ≈ 1): output tracks [HapticContext.intensityMaxPercent],
     *   so this is the vibration felt once on top of the treasure.
     *
     * When [intensity] is exactly 0 (the seeker is beyond the buzz radius), the
     * result is always 0: the phone stays silent until the seeker actually
     * enters the radius, regardless of the configured minimum.
     */
    fun clampIntensity(intensity: Double, context: HapticContext): Double {
        val safe = intensity.coerceIn(0.0, 1.0)
        // This check runs before the bounds, so any tiny positive intensity jumps straight to the
        // minimum.
        if (safe == 0.0) return 0.0
        // Percentages outside 0..100 are clamped first. A minimum above the maximum is kept as is,
        // so output then falls as intensity rises.
        val minFrac = context.intensityMinPercent.coerceIn(0, 100) / 100.0
        val maxFrac = context.intensityMaxPercent.coerceIn(0, 100) / 100.0
        // For example, min 20, max 80 and intensity 0.5 give 0.2 + 0.6 * 0.5 = 0.5.
        return minFrac + (maxFrac - minFrac) * safe
    }

    companion object {
        /**
         * Each algorithm is a single instance shared by every caller.
         */
        val algorithms: List<HapticAlgorithm> = listOf(
            PulseAndSlowDecreaseAlgorithm(),
            DistancePulseAlgorithm(),
            DistanceAsIntensityAlgorithm(),
            SmoothRampAlgorithm(),
        )
    }
}
