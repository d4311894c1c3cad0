/*
 * Stores user settings in a private SharedPreferences file and exposes each one as a property.
 * Every get reads the file's cached values, and every set writes in the background. One
 * process-wide instance is created by init and fetched with get, so init must run first. Each
 * getter falls back to a default when its key was never written.
 */
package fr.alvatro.vibeandseek.data

import android.content.Context
import android.content.SharedPreferences

class SettingsRepository(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "treasure_hunter_settings"
        private const val KEY_ALGORITHM = "selected_algorithm"
        private const val KEY_LOOP_DURATION = "algo_loop_duration"
        private const val KEY_MOVE_THRESHOLD = "move_threshold"
        private const val KEY_INTENSITY_MIN = "intensity_min"
        private const val KEY_INTENSITY_MAX = "intensity_max"
        private const val KEY_UPDATE_INFO_URL = "update_info_url"

        private const val DEFAULT_ALGORITHM = "Pulse & Fade"
        private const val DEFAULT_LOOP_DURATION: Long = 3000L
        private const val DEFAULT_MOVE_THRESHOLD = 2.0f
        private const val DEFAULT_INTENSITY_MIN = 15
        private const val DEFAULT_INTENSITY_MAX = 50

        // Volatile plus a synchronized second check, so concurrent init calls end up sharing one
        // instance.
        @Volatile
        private var instance: SettingsRepository? = null

        // Keeps the application context rather than the caller's. Later calls return the existing
        // instance and ignore their context.
        fun init(context: Context): SettingsRepository {
            return instance ?: synchronized(this) {
                instance ?: SettingsRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }

        fun get(): SettingsRepository {
            // Throws IllegalStateException if called before init.
            return instance ?: error("SettingsRepository not initialized. Call init() first.")
        }
    }

    /**
     * The elvis covers the nullable result of getString, so callers always get a non-null name.
     */
    var selectedAlgorithmName: String
        get() = prefs.getString(KEY_ALGORITHM, DEFAULT_ALGORITHM) ?: DEFAULT_ALGORITHM
        set(value) { prefs.edit().putString(KEY_ALGORITHM, value).apply() }

    var algoLoopDuration: Long
        get() = prefs.getLong(KEY_LOOP_DURATION, DEFAULT_LOOP_DURATION)
        set(value) { prefs.edit().putLong(KEY_LOOP_DURATION, value).apply() }

    var moveThreshold: Float
        get() = prefs.getFloat(KEY_MOVE_THRESHOLD, DEFAULT_MOVE_THRESHOLD)
        set(value) { prefs.edit().putFloat(KEY_MOVE_THRESHOLD, value).apply() }

    /**
     * Falls back to 15 when unset, and the setter stores whatever Int it is given.
     */
    var intensityMinPercent: Int
        get() = prefs.getInt(KEY_INTENSITY_MIN, DEFAULT_INTENSITY_MIN)
        set(value) { prefs.edit().putInt(KEY_INTENSITY_MIN, value).apply() }

    /**
     * Falls back to 50 when unset. Nothing here compares it with intensityMinPercent.
     */
    var intensityMaxPercent: Int
        get() = prefs.getInt(KEY_INTENSITY_MAX, DEFAULT_INTENSITY_MAX)
        set(value) { prefs.edit().putInt(KEY_INTENSITY_MAX, value).apply() }

    /**
     * Address of the update info; blank means no update is looked for.
     */
    var updateInfoUrl: String
        get() = prefs.getString(KEY_UPDATE_INFO_URL, "") ?: ""
        set(value) { prefs.edit().putString(KEY_UPDATE_INFO_URL, value).apply() }
}
