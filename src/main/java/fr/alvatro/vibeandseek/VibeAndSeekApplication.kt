/*
 * Initializes SettingsRepository with the application instance when the application is created.
 */
package fr.alvatro.vibeandseek

import android.app.Application
import fr.alvatro.vibeandseek.data.SettingsRepository

class VibeAndSeekApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SettingsRepository.init(this)
    }
}
