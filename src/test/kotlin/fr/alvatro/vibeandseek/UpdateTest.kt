package fr.alvatro.vibeandseek

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fr.alvatro.vibeandseek.data.SettingsRepository
import fr.alvatro.vibeandseek.stubs.update.UpdateServerStandIn
import fr.alvatro.vibeandseek.updater.AppUpdater
import fr.alvatro.vibeandseek.updater.UpdateActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** App update (job 14): start-up check, update screen, download and install, forced updates. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val server = UpdateServerStandIn().start()
    /**
     * Values wrap as byte counters past 127. The 5000-byte pattern lets assertArrayEquals catch a
     * truncated or reordered download.
     */
    private val apkBytes = ByteArray(5000) { it.toByte() }

    @After
    fun tearDown() = server.stop()

    /** The installed version is 1.0.0 (code 1, from the manifest). */
    private fun offer(versionName: String, versionCode: Int, forced: Boolean = false) {
        // The changelog is deliberately out of order and includes the installed version 1. The
        // expected dialog text shows how entries are filtered and sorted.
        server.updateInfoJson = """{"version_name":"$versionName","version_code":$versionCode,"apk_url":"${server.apkUrl}",
            "force_update":$forced,"changelog":[
            {"version_name":"1.0.0","version_code":1,"changes":["first release"]},
            {"version_name":"1.2.0","version_code":3,"changes":["faster pulses"]},
            {"version_name":"1.1.0","version_code":2,"changes":["share games","new map"]}]}"""
        server.apk = apkBytes
    }

    private fun harness(): AppHarness = AppHarness().also { SettingsRepository.get().updateInfoUrl = server.updateInfoUrl }

    private fun openUpdateScreen(): UpdateActivity {
        val activity = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        // The update screen ends either in a dialog (an update is offered) or in a toast, so
        // either one ends the wait.
        AppHarness.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true || ShadowToast.getLatestToast() != null }
        return activity
    }

    @Test
    fun newerVersionOpensUpdateScreenDownloadsAndInstalls() {
        offer("1.2.0", 3)
        val h = harness().start()
        // The start-up check runs asynchronously and opens the update screen from the main
        // activity.
        AppHarness.waitFor { shadowOf(h.activity).peekNextStartedActivity() != null }
        assertEquals(UpdateActivity::class.java.name, shadowOf(h.activity).nextStartedActivity.component?.className)

        // With installs allowed, the download leads to the install intent instead of the settings
        // screen.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val update = openUpdateScreen()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val changelog = findText(dialog.window!!.decorView) { it.text.startsWith("## ") }!!.text.toString()
        // Codes 3 and 2 are newer than the installed 1, so they are listed newest first: 1.2.0
        // then 1.1.0, with a blank line between sections. 1.0.0 is left out.
        assertEquals("## 1.2.0\n- faster pulses\n\n## 1.1.0\n- share games\n- new map", changelog)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { shadowOf(update).peekNextStartedActivity() != null }
        val install = shadowOf(update).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data?.scheme)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The downloaded file must equal the served bytes exactly.
        assertArrayEquals(apkBytes, File(update.cacheDir, UpdateActivity.APK_FILE_NAME).readBytes())
        assertEquals("VibeAndSeek_v1.2.0.apk", update.findViewById<TextView>(R.id.fileNameTextView).text.toString())
        // The update button becomes enabled again once the download has finished.
        AppHarness.waitFor { update.findViewById<Button>(R.id.updateButton).isEnabled }
        h.stop()
    }

    @Test
    fun installsNotAllowedOpensUnknownSourcesSettingsFirst() {
        offer("1.2.0", 3)
        // The harness is created only for its settings change and is not started. The update
        // screen is opened directly.
        harness()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(false)
        val update = openUpdateScreen()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { shadowOf(update).peekNextStartedActivity() != null }
        // Installs are not allowed, so confirming first opens the unknown-sources settings for
        // this app.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(update).nextStartedActivity.action)
    }

    @Test
    fun versionsCompareNumberByNumber() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(AppUpdater.needUpdate(context, "1.0.1"))
        // The second parts compare as numbers, 10 against 0, so 1.10.0 is newer than 1.0.0.
        assertTrue(AppUpdater.needUpdate(context, "1.10.0"))
        assertFalse(AppUpdater.needUpdate(context, "1.0.0"))
        // The first parts already decide it: 0 is below 1, whatever follows.
        assertFalse(AppUpdater.needUpdate(context, "0.10.0"))
        // A shorter version equal on its parts does not count as newer.
        assertFalse(AppUpdater.needUpdate(context, "1.0"))
    }

    @Test
    fun forcedUpdateBlocksBackAndRedirectsMainActivity() {
        offer("1.2.0", 3, forced = true)
        val h = harness().start()
        // The forced flag is set only after the start-up check has fetched the offer, so the test
        // waits for it.
        AppHarness.waitFor { AppUpdater.checkForceUpdate() }

        val update = openUpdateScreen()
        // While an update is forced, back must not finish the update screen.
        update.onBackPressedDispatcher.onBackPressed()
        assertFalse(update.isFinishing)

        // A fresh main activity finishes at once and starts the update screen instead.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(again.isFinishing)
        assertEquals(UpdateActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        h.stop()
    }

    @Test
    fun sameVersionMissingApkAndNoServerAreReported() {
        // Same version: nothing to install, and a forced flag changes nothing.
        offer("1.0.0", 1, forced = true)
        harness()
        openUpdateScreen()
        assertEquals("No update available", ShadowToast.getTextOfLatestToast())
        // The forced flag on a version that is not newer leaves checkForceUpdate false.
        assertFalse(AppUpdater.checkForceUpdate())

        // A newer version whose APK the server does not have: error toast, button enabled again.
        offer("1.2.0", 3)
        server.apk = null
        // Clears the earlier "No update available" toast, so the wait below only sees a toast from
        // the download.
        ShadowToast.reset()
        val update = openUpdateScreen()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error during update"))
        AppHarness.waitFor { update.findViewById<Button>(R.id.updateButton).isEnabled }
        // After the error the download progress area is hidden again.
        assertEquals(View.GONE, update.findViewById<View>(R.id.downloadContainer).visibility)

        // No server at all: no update info, no prompt.
        server.stop()
        AppHarness.resetProcessState()
        // With the server stopped, no update info can be obtained, so none is returned.
        assertNull(AppUpdater.getUpdateInfo())
    }

    /**
     * Depth-first over the view tree. Returns the first TextView, in child order, that matches.
     */
    private fun findText(view: View, match: (TextView) -> Boolean): TextView? = when (view) {
        is TextView -> view.takeIf(match)
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), match) }
        else -> null
    }
}
