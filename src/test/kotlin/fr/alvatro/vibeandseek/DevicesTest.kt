package fr.alvatro.vibeandseek

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import fr.alvatro.vibeandseek.stubs.intiface.IntifaceStandIn
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The devices tab (job 13) against the Intiface stand-in. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    private val intiface = IntifaceStandIn().start()
    /**
     * tearDown stops this harness, so a test that never opens the tab fails there with an
     * uninitialised property.
     */
    private lateinit var h: AppHarness

    @After
    fun tearDown() {
        h.stop()
        intiface.stop()
    }

    private fun openDevicesTab(): AppHarness {
        h = AppHarness().start()
        // Setting selectedItemId acts like tapping the tab, and idle() lets the navigation finish
        // before the fragment check.
        h.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_graph_settings
        AppHarness.idle()
        assertTrue(h.currentFragment is DeviceSettingsFragment)
        return h
    }

    private fun connect(address: String) {
        h.view<TextInputEditText>(R.id.server_address_input).setText(address)
        // The same button connects when disconnected and toggles scanning once connected, as the
        // scan-toggle test relies on.
        h.view<MaterialButton>(R.id.btn_scan).performClick()
    }

    private val status get() = h.view<TextView>(R.id.connection_status).text.toString()
    private val scanText get() = h.view<MaterialButton>(R.id.btn_scan).text.toString()
    private fun str(id: Int, vararg args: Any) = h.activity.getString(id, *args)

    /** The rows the list shows: name and which output icons are visible. */
    private fun rows(): List<String> {
        val list = h.view<RecyclerView>(R.id.devices_list)
        // Without a layout pass the list has no size and binds no rows, so childCount would be 0.
        AppHarness.layOut(list)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            // V, R and O mark the vibrate, rotate and oscillate icons, joined in that fixed order.
            // For example, a toy showing the vibrate and rotate icons gives VR.
            val icons = listOf(R.id.device_icon_vibrate to "V", R.id.device_icon_rotate to "R", R.id.device_icon_oscillate to "O")
                .filter { row.findViewById<View>(it.first).visibility == View.VISIBLE }.joinToString("") { it.second }
            row.findViewById<TextView>(R.id.device_name).text.toString() + ":" + icons
        }
    }

    private fun connectAndList() {
        connect(intiface.url)
        // The test waits for both conditions because the scanned toys can arrive after the status
        // has already changed.
        AppHarness.waitFor { status == str(R.string.status_connected) && rows().size == 3 }
    }

    @Test
    fun connectScanListAndTestOneToy() {
        openDevicesTab()
        assertEquals(str(R.string.no_device_connected), h.view<TextView>(R.id.connected_devices_text).text.toString())
        connectAndList()
        assertEquals(str(R.string.btn_stop_scan), scanText)
        assertEquals(View.GONE, h.view<View>(R.id.connected_devices_text).visibility)
        // Icons mark the kinds of output rather than their count, so the dual vibrator shows a
        // single V.
        assertEquals(listOf("Stand-in Dual Vibrator:V", "Rotating Toy:VR", "Stand-in Stroker:O"), rows())

        // "test" on the rotating toy: 0.5 then 0 to its vibrator and rotator, nothing to the others.
        h.view<RecyclerView>(R.id.devices_list).getChildAt(1).findViewById<View>(R.id.btn_test_device).performClick()
        // Four commands are expected: 0.5 and then 0 to each of the rotating toy's two outputs.
        AppHarness.waitFor { intiface.history().size == 4 }
        val sent = intiface.history()
        assertTrue(sent.all { it.deviceIndex == 1L })
        // Sets are compared because the two outputs within a step may arrive in either order; only
        // the 0.5 step must precede the 0 step.
        assertEquals(setOf("Vibrate" to 0.5, "Rotate" to 0.5), sent.take(2).map { it.output to it.level }.toSet())
        assertEquals(setOf("Vibrate" to 0.0, "Rotate" to 0.0), sent.drop(2).map { it.output to it.level }.toSet())
    }

    @Test
    fun scanToggleTestAllPausedAndRemovedToy() {
        openDevicesTab()
        connectAndList()
        val scan = h.view<MaterialButton>(R.id.btn_scan)
        scan.performClick()
        // Scanning counts as stopped once the label reads scan again and the server has seen
        // StopScanning.
        AppHarness.waitFor { scanText == str(R.string.btn_scan) && intiface.receivedFrames().any { "StopScanning" in it } }
        scan.performClick()
        // Two StartScanning frames are expected, one from the first connect and one from this
        // restart.
        AppHarness.waitFor { scanText == str(R.string.btn_stop_scan) && intiface.receivedFrames().count { "StartScanning" in it } == 2 }
        assertEquals(str(R.string.status_connected), status)

        // "test all": 0.5 then 0 to every output of every toy (toy 0 has two vibrators).
        h.view<MaterialButton>(R.id.btn_test_all).performClick()
        // Five outputs each get 0.5 and then 0, giving ten commands: two vibrators on toy 0, a
        // vibrator and a rotator on toy 1, and the oscillator on toy 2.
        AppHarness.waitFor { intiface.history().size == 10 }
        for ((i, out) in listOf(0L to "Vibrate", 1L to "Vibrate", 1L to "Rotate", 2L to "Oscillate")) {
            // featureIndex 0 keeps only the first vibrator of toy 0, so each check sees exactly
            // two levels in order.
            val levels = intiface.history().filter { it.deviceIndex == i && it.output == out && it.featureIndex == 0 }.map { it.level }
            assertEquals("$i $out", listOf(0.5, 0.0), levels)
        }
        // While haptics are paused, "test all" sends only zeros.
        val before = intiface.history().size
        // Haptics are paused through the service's haptics manager, as the game would pause them,
        // not through the tab.
        h.gameService.hapticsManager.pauseHaptics()
        h.view<MaterialButton>(R.id.btn_test_all).performClick()
        // The paused run is still ten commands, each at level 0.
        AppHarness.waitFor { intiface.history().size == before + 10 }
        assertTrue(intiface.history().drop(before).all { it.level == 0.0 })

        // A toy the server removes leaves the list.
        assertTrue(intiface.removeDevice(1))
        AppHarness.waitFor { rows().size == 2 }
        assertEquals(listOf("Stand-in Dual Vibrator:V", "Stand-in Stroker:O"), rows())
    }

    @Test
    fun badAddressAndNoServerShowErrorThenAGoodAddressConnects() {
        openDevicesTab()
        connect("not a uri")
        AppHarness.waitFor { status != str(R.string.status_disconnected) }
        assertEquals(str(R.string.status_error, "Invalid URI: not a uri"), status)

        // Binds a free local port and releases it at once, so the next connect finds nothing
        // listening there.
        val freePort = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        connect("ws://127.0.0.1:$freePort/buttplug")
        // Connecting to a dead port fails in real time off the main thread, so the test waits on
        // the manager's error state before reading it.
        AppHarness.waitFor { h.gameService.hapticsManager.connectionError.value != null }
        val message = h.gameService.hapticsManager.connectionError.value!!
        assertTrue(message, "$freePort" in message)
        assertEquals(str(R.string.status_error, message), status)
        // After the failure the button reads scan again, ready for a new attempt.
        assertEquals(str(R.string.btn_scan), scanText)

        connectAndList()
        assertEquals(str(R.string.btn_stop_scan), scanText)
    }

    @Test
    fun intifaceButtonOpensTheAppWhenInstalledElseItsStorePage() {
        openDevicesTab()
        // With the package absent the button opens its store page. After the package is installed
        // with a launcher activity, the same button is expected to start that activity instead.
        val pkg = "com.nonpolynomial.intiface_central"
        h.view<MaterialButton>(R.id.btn_intiface_central).performClick()
        val store = shadowOf(h.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=$pkg"), store.data)

        val pm = shadowOf(h.app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg })
        val launcher = ComponentName(pkg, "$pkg.MainActivity")
        pm.addActivityIfNotPresent(launcher)
        // Besides installing the package, the test registers an activity with a MAIN and LAUNCHER
        // filter, which is the component the second click is expected to start.
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        h.view<MaterialButton>(R.id.btn_intiface_central).performClick()
        val opened = shadowOf(h.activity).nextStartedActivity
        assertEquals(launcher, opened.component)
        assertEquals(Intent.ACTION_MAIN, opened.action)
    }
}
