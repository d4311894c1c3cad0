/*
 * Holds every setting of a template, with defaults, and converts it to and from a flat JSON
 * string. toJson writes one key per field, and fromJson reads the keys back. Absent keys fall back
 * to the same defaults the constructor uses, and any parse failure gives null. The polygon,
 * exclusion-zone and visibility data stay as raw JSON strings here. The treasurePosition and
 * stepVisibility properties are recomputed from the stored fields on every access.
 */
package fr.alvatro.vibeandseek.model

import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject

// --- Template Configuration ---

/**
 * Template configuration - all the settings of a template
 */
data class TemplateConfig(
    val showDistanceText: Boolean = true,
    val showIntensityText: Boolean = true,
    val showMarkerDistance: Boolean = true,
    val showPlayerHapticsArea: Boolean = false,
    val showTreasureMarker: Boolean = false,
    val treasureHapticsRadius: Double = 200.0, // Treasure haptics zone radius
    val treasureRadius: Double = 10.0, // Radius for treasure detection
    val maxTokens: Int = GameManager.DEFAULT_MAX_TOKENS,
    val playAreaName: String = "",
    val polygonVertices: String = "[]", // JSON array of LatLng
    val exclusionZones: String = "[]", // JSON array of exclusion zones
    val treasureLatitude: Double? = null,
    val treasureLongitude: Double? = null,
    val manualTreasure: Boolean = false,
    val musicUrl: String = "",
    val mediaUrl: String = "",
    val mediaType: String = "NONE",
    val visibilityJson: String = "" // JSON object of step visibility settings
) {
    /**
     * The nested JSON strings are stored as plain string values, not as embedded arrays or
     * objects, which is why fromJson reads them back with optString.
     */
    fun toJson(): String = JSONObject().apply {
        put("showDistanceText", showDistanceText)
        put("showIntensityText", showIntensityText)
        put("showMarkerDistance", showMarkerDistance)
        put("showPlayerHapticsArea", showPlayerHapticsArea)
        put("showTreasureMarker", showTreasureMarker)
        put("treasureHapticsRadius", treasureHapticsRadius)
        put("treasureRadius", treasureRadius)
        put("maxTokens", maxTokens)
        put("playAreaName", playAreaName)
        put("polygonVertices", polygonVertices)
        put("exclusionZones", exclusionZones)
        // The coordinate keys are written only when non-null, so a missing key means no treasure
        // is set, and fromJson turns a missing key back into null.
        treasureLatitude?.let { put("treasureLatitude", it) }
        treasureLongitude?.let { put("treasureLongitude", it) }
        put("manualTreasure", manualTreasure)
        put("musicUrl", musicUrl)
        put("mediaUrl", mediaUrl)
        put("mediaType", mediaType)
        put("visibilityJson", visibilityJson)
    }.toString()

    /**
     * Returns a position only when both coordinates are present; if only the latitude or only the
     * longitude is set, the result is null.
     */
    val treasurePosition: LatLng? get() {
        return if (treasureLatitude != null && treasureLongitude != null) {
            LatLng(treasureLatitude, treasureLongitude)
        } else {
            null
        }
    }

    /**
     * Get step visibility settings (uses default if not configured)
     */
    val stepVisibility: StepVisibility get() {
        // A blank string, whether empty or whitespace only, is not parsed and gives the default
        // StepVisibility instead.
        return if (visibilityJson.isNotBlank()) {
            StepVisibility.fromJson(visibilityJson)
        } else {
            StepVisibility() // Use defaults
        }
    }

    companion object {
        /**
         * The fallbacks mirror the constructor defaults, so parsing "{}" yields a config equal to
         * TemplateConfig(), and toJson followed by fromJson keeps every field.
         */
        fun fromJson(json: String): TemplateConfig? {
            return try {
                val obj = JSONObject(json)
                // The treasure coordinates use getDouble once the key exists, so a present but
                // non-numeric value throws and ends in the catch below, not in a default.
                TemplateConfig(
                    showDistanceText = obj.optBoolean("showDistanceText", true),
                    showIntensityText = obj.optBoolean("showIntensityText", true),
                    showMarkerDistance = obj.optBoolean("showMarkerDistance", true),
                    showPlayerHapticsArea = obj.optBoolean("showPlayerHapticsArea", false),
                    showTreasureMarker = obj.optBoolean("showTreasureMarker", false),
                    treasureHapticsRadius = obj.optDouble("treasureHapticsRadius", 200.0),
                    treasureRadius = obj.optDouble("treasureRadius", 10.0),
                    maxTokens = obj.optInt("maxTokens", GameManager.DEFAULT_MAX_TOKENS),
                    playAreaName = obj.optString("playAreaName", ""),
                    polygonVertices = obj.optString("polygonVertices", "[]"),
                    exclusionZones = obj.optString("exclusionZones", "[]"),
                    treasureLatitude = if (obj.has("treasureLatitude")) obj.getDouble("treasureLatitude") else null,
                    treasureLongitude = if (obj.has("treasureLongitude")) obj.getDouble("treasureLongitude") else null,
                    manualTreasure = obj.optBoolean("manualTreasure", false),
                    musicUrl = obj.optString("musicUrl", ""),
                    mediaUrl = obj.optString("mediaUrl", ""),
                    mediaType = obj.optString("mediaType", "NONE"),
                    visibilityJson = obj.optString("visibilityJson", "")
                )
            } catch (e: Exception) {
                // Malformed input of any kind yields null rather than a partly filled config, so
                // callers must handle the null case.
                null
            }
        }
    }
}
