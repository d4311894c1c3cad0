package fr.alvatro.vibeandseek

import android.Manifest
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import fr.alvatro.vibeandseek.data.SettingsRepository
import fr.alvatro.vibeandseek.model.GameService
import fr.alvatro.vibeandseek.stubs.intiface.IntifaceStandIn
import fr.alvatro.vibeandseek.stubs.update.UpdateServerStandIn
import fr.alvatro.vibeandseek.updater.UpdateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (job 1), and the README's start command: `mvn -B test -Dtest=AppStartTest`
 * prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Both servers start in field initialisers, and JUnit makes a new instance for each test
     * method, so every test gets fresh servers that tearDown stops.
     */
    private val intiface = IntifaceStandIn().start()
    private val updateServer = UpdateServerStandIn().start()

    @After
    fun tearDown() {
        intiface.stop()
        updateServer.stop()
    }

    @Test
    fun startShowsHomeUnderFourTabsAndStartsTheGameService() {
        // The update server offers the installed version: the check runs and asks for nothing.
        updateServer.updateInfoJson = """{"version_name":"1.0.0","version_code":1,"apk_url":"${updateServer.apkUrl}","force_update":false,"changelog":[]}"""
        // With grantLocation false the permission stays unset, so the activity has to request it,
        // which the permission check below relies on.
        val harness = AppHarness(grantLocation = false)
        // This must come after the harness is built, because its constructor resets
        // SettingsRepository and initialises it again. It must come before start(), so the
        // activity's version check queries the local server.
        SettingsRepository.get().updateInfoUrl = updateServer.updateInfoUrl
        harness.start()
        val activity = harness.activity

        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val tabs = (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() }
        // The expected titles are looked up from string resource names through resId, so a
        // reworded label still passes but a reordered menu fails.
        assertEquals(listOf("tab_game", "tab_zones", "tab_algorithms", "tab_devices").map { activity.getString(resId(it)) }, tabs)
        assertEquals(R.id.nav_graph_game, bar.selectedItemId)
        assertTrue(harness.currentFragment is HomeFragment)
        // Each test has its own data folder, so no game is saved yet and the saved-games label
        // stays hidden.
        assertFalse(harness.view<TextView>(R.id.my_games_label).isShown)

        // Location permission asked, GameService started and bound, update info fetched.
        val requested = shadowOf(activity).lastRequestedPermission
        assertTrue(requested.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(shadowOf(harness.app).allStartedServices.any { it.component?.className == GameService::class.java.name })
        assertNotNull(activity.gameService)
        // The update request runs in real time off the main thread, so waitFor polls until the
        // server has counted a request. The idle() after it lets the main-thread handling of the
        // reply finish.
        AppHarness.waitFor { updateServer.requests > 0 }
        AppHarness.idle()
        // takeIf turns any started activity other than UpdateActivity into null, so only an update
        // screen fails this check.
        assertNull(shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == UpdateActivity::class.java.name })

        println("== Vibe And Seek: first screen ==")
        println("Tabs: " + tabs.joinToString(" | "))
        println("Selected: " + bar.menu.findItem(bar.selectedItemId).title)
        println("Home: " + harness.view<MaterialButton>(R.id.btn_new_game).text +
            (if (harness.view<TextView>(R.id.my_games_label).isShown) " / " + harness.view<TextView>(R.id.my_games_label).text else " (no saved game yet)"))
        println("Intiface stand-in: type ${intiface.url} in the devices tab; update server: ${updateServer.updateInfoUrl}")
        harness.stop()
    }

    /**
     * Finds a string resource id by field name through reflection on R.string; an unknown name
     * throws NoSuchFieldException.
     */
    private fun resId(name: String) = R.string::class.java.getField(name).getInt(null)
}
