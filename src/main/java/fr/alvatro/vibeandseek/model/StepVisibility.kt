/*
 * Holds the visible and locked flags of four configuration steps and converts them to and from
 * JSON, with one nested object per step. toJson always writes both flags for every step. fromJson
 * reads each flag back on its own, so a partial object keeps whatever it does contain. allVisible
 * gives the no-argument default.
 */
package fr.alvatro.vibeandseek.model

import org.json.JSONObject

/**
 * Visibility / lock flags for each configuration step, serialisable to and from JSON.
 * Missing or invalid JSON falls back to visible and unlocked.
 */
data class StepVisibility(
    val displaySettings: FieldAccess = FieldAccess(),
    val playArea: FieldAccess = FieldAccess(),
    val victoryConfig: FieldAccess = FieldAccess(),
    val treasurePlacement: FieldAccess = FieldAccess(),
) {
    /**
     * Output has the form {"displaySettings":{"visible":true,"locked":false}, …} with the same
     * shape for the other three keys, which is the layout fromJson expects.
     */
    fun toJson(): String = JSONObject().apply {
        put("displaySettings", JSONObject().apply {
            put("visible", displaySettings.visible)
            put("locked", displaySettings.locked)
        })
        put("playArea", JSONObject().apply {
            put("visible", playArea.visible)
            put("locked", playArea.locked)
        })
        put("victoryConfig", JSONObject().apply {
            put("visible", victoryConfig.visible)
            put("locked", victoryConfig.locked)
        })
        put("treasurePlacement", JSONObject().apply {
            put("visible", treasurePlacement.visible)
            put("locked", treasurePlacement.locked)
        })
    }.toString()

    companion object {
        fun fromJson(json: String): StepVisibility = try {
            val obj = JSONObject(json)
            // optJSONObject yields null when a key is absent or holds a non-object, so such a step
            // falls to the per-flag defaults below.
            val ds = obj.optJSONObject("displaySettings")
            val pa = obj.optJSONObject("playArea")
            val vc = obj.optJSONObject("victoryConfig")
            val tp = obj.optJSONObject("treasurePlacement")
            // optBoolean returns the given default when a flag is absent and also accepts the
            // strings "true" and "false". For example, {"playArea":{"locked":"true"}} gives
            // playArea visible and locked, with every other step visible and unlocked.
            StepVisibility(
                displaySettings = FieldAccess(
                    visible = ds?.optBoolean("visible", true) ?: true,
                    locked = ds?.optBoolean("locked", false) ?: false,
                ),
                playArea = FieldAccess(
                    visible = pa?.optBoolean("visible", true) ?: true,
                    locked = pa?.optBoolean("locked", false) ?: false,
                ),
                victoryConfig = FieldAccess(
                    visible = vc?.optBoolean("visible", true) ?: true,
                    locked = vc?.optBoolean("locked", false) ?: false,
                ),
                treasurePlacement = FieldAccess(
                    visible = tp?.optBoolean("visible", true) ?: true,
                    locked = tp?.optBoolean("locked", false) ?: false,
                ),
            )
        } catch (e: Exception) {
            // Reached when the text is not a JSON object at all, for example an array or plain
            // text. In that case no step keeps any parsed flag.
            StepVisibility()
        }

        // Same as calling the no-argument constructor.
        fun allVisible(): StepVisibility = StepVisibility()
    }
}
