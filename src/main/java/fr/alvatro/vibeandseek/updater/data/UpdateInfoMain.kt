package fr.alvatro.vibeandseek.updater.data

import org.json.JSONObject

/**
 * Update info served by the update server: the offered version, where its APK is, whether it is
 * forced, and the changes of each version.
 */
data class UpdateInfoMain(
    val version_name: String,
    val version_code: Long,
    val apk_url: String,
    val force_update: Boolean,
    val changelog: List<UpdateChangelog>
) {
    companion object {
        fun fromJson(json: String): UpdateInfoMain {
            val obj = JSONObject(json)
            val entries = obj.optJSONArray("changelog")
            val changelog = (0 until (entries?.length() ?: 0)).map { i ->
                val entry = entries!!.getJSONObject(i)
                val changes = entry.optJSONArray("changes")
                UpdateChangelog(
                    entry.getString("version_name"),
                    entry.getLong("version_code"),
                    (0 until (changes?.length() ?: 0)).map { changes!!.getString(it) }
                )
            }
            return UpdateInfoMain(
                obj.getString("version_name"),
                obj.getLong("version_code"),
                obj.getString("apk_url"),
                obj.optBoolean("force_update", false),
                changelog
            )
        }
    }
}

/** The changes brought by one version. */
data class UpdateChangelog(
    val version_name: String,
    val version_code: Long,
    val changes: List<String>
)
