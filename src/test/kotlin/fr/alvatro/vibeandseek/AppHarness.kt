package fr.alvatro.vibeandseek

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import fr.alvatro.vibeandseek.data.PlayAreaDatabase
import fr.alvatro.vibeandseek.data.SettingsRepository
import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.GameService
import fr.alvatro.vibeandseek.model.LocationService
import fr.alvatro.vibeandseek.model.VictoryConfig
import fr.alvatro.vibeandseek.updater.AppUpdater
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as Android would under Robolectric: the Application (created by Robolectric),
 * LocationService and GameService created with their binders handed to bindService, then
 * MainActivity. Also resets the process-wide singletons that outlive a test in Robolectric's
 * shared class loader.
 */
class AppHarness(grantLocation: Boolean = true) {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var gameService: GameService
    lateinit var locationService: LocationService
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    init {
        resetProcessState()
        if (grantLocation) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Creates the two services, registers their binders, and sets MainActivity up. */
    fun start(): AppHarness {
        val locationIntent = Intent(app, LocationService::class.java)
        locationService = Robolectric.buildService(LocationService::class.java, locationIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            locationIntent, ComponentName(app, LocationService::class.java), locationService.onBind(locationIntent)
        )
        val gameIntent = Intent(app, GameService::class.java)
        gameService = Robolectric.buildService(GameService::class.java, gameIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            gameIntent, ComponentName(app, GameService::class.java), gameService.onBind(gameIntent)
        )
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { activity.gameService != null }
        return this
    }

    val navController get() =
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).navController

    /** The fragment currently shown by the nav host. */
    val currentFragment get() =
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = currentFragment.requireView().findViewById(id)

    /** Lets frames come (the game screen pauses them) until [T] is the resumed screen and [ready] holds. */
    inline fun <reified T : Fragment> shown(crossinline ready: () -> Boolean = { true }) =
        advanceUntil { (currentFragment as? T)?.isResumed == true && ready() }

    /** Feeds a GPS fix through the platform LocationManager, as the phone's GPS would. */
    fun sendFix(latitude: Double, longitude: Double, accuracy: Float = 0f) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            this.accuracy = accuracy
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        idle()
    }

    fun stop() {
        controller.pause().stop().destroy()
        idle()
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Lays [list] out as on a 1080x1920 screen, since frames do not run by themselves here. */
        fun layOut(list: View) {
            val exactly = View.MeasureSpec.EXACTLY
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly))
            list.layout(0, 0, 1080, 1920)
        }

        /** Advances the main looper's clock (coroutine delays on the main dispatcher). */
        fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        /** Lets main-looper time pass, a frame at a time, until [condition] holds. */
        fun advanceUntil(condition: () -> Boolean) = waitFor { advance(16); condition() }

        /** Lets late database emissions reach the screen. */
        fun settle() = repeat(30) { Thread.sleep(10); idle() }

        /** Runs the main looper until [condition] holds; work on other threads runs in real time. */
        fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                idle()
                if (condition()) return
                if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
                Thread.sleep(10)
            }
        }

        fun resetProcessState() {
            // FileProvider caches its roots per authority, but each test has its own data folder.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            val dbField = PlayAreaDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
            (dbField.get(null) as PlayAreaDatabase?)?.close()
            dbField.set(null, null)
            SettingsRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            SettingsRepository.init(RuntimeEnvironment.getApplication())
            MainActivity.versionChecked = false
            for (name in listOf("keptInfo", "installedVersionName")) {
                AppUpdater::class.java.getDeclaredField(name).apply { isAccessible = true }.set(AppUpdater, null)
            }
            GameManager.instance.apply {
                loadedGameId = null
                victoryConfig = VictoryConfig()
                showDistanceText = true
                showIntensityText = true
                showMarkerDistance = true
                showPlayerHapticsArea = false
                showTreasureMarker = false
                manualTreasure = false
                playAreaName = ""
                maxTokens = 0
                treasureHapticsRadius = GameManager.DEFAULT_TREASURE_HAPTICS_RADIUS
                treasureRadius = GameManager.DEFAULT_TREASURE_RADIUS
            }
        }
    }
}
