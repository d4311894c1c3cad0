/*
 * Central colour table for the map: marker hues for BitmapDescriptorFactory and ARGB ints for
 * shape strokes and fills, grouped by layer (zone, exclusion, treasure, haptics) and by screen
 * (editing, results, previews).
 */
package fr.alvatro.vibeandseek

import android.graphics.Color
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object MapColors {
    // --- Marker HUEs ---
    const val PLAYER_MARKER_HUE = BitmapDescriptorFactory.HUE_GREEN
    const val TREASURE_MARKER_HUE = BitmapDescriptorFactory.HUE_GREEN
    const val START_MARKER_HUE = BitmapDescriptorFactory.HUE_AZURE
    const val CHECK_MARKER_HUE = BitmapDescriptorFactory.HUE_ORANGE
    const val PENDING_INSERT_HUE = BitmapDescriptorFactory.HUE_ORANGE
    const val SELECTED_HUE = BitmapDescriptorFactory.HUE_ORANGE

    // --- Colors  ---
    // Stroke colors
    const val ZONE_STROKE = Color.BLUE
    const val EXCLUSION_STROKE = Color.RED
    const val TREASURE_STROKE = Color.GREEN
    const val HAPTICS_STROKE = Color.MAGENTA

    // Fill colors
    val ZONE_FILL = Color.parseColor("#500000FF")
    val EXCLUSION_FILL = Color.parseColor("#50FF0000")
    val TREASURE_FILL = Color.parseColor("#5000FF00")
    val HAPTICS_FILL = Color.parseColor("#50FF00FF")

    const val ZONE_VERTEX_HUE = BitmapDescriptorFactory.HUE_AZURE
    const val EXCLUSION_VERTEX_HUE = BitmapDescriptorFactory.HUE_RED


    /**
     * Results fills use lower alpha, 0x30 (48) and 0x40 (64), so they draw fainter than the
     * editing fills above.
     */
    val ZONE_FILL_RESULTS = Color.parseColor("#300000FF")
    val EXCLUSION_FILL_RESULTS = Color.parseColor("#30FF0000")
    val TREASURE_FILL_RESULTS = Color.parseColor("#4000FF00")

    // --- Colors (results) ---
    val HISTORY_TRAIL = Color.parseColor("#FFA500")

    // Preview colors
    val HAPTICS_PREVIEW_STROKE = Color.argb(150, 0, 150, 255)
    val HAPTICS_PREVIEW_FILL = Color.argb(40, 0, 150, 255)
    val TREASURE_PREVIEW_STROKE = Color.argb(200, 255, 200, 0)
    val TREASURE_PREVIEW_FILL = Color.argb(60, 255, 200, 0)

    val SIMULATED_DOT = Color.argb(180, 0, 200, 0)

}
