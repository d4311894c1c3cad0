package fr.alvatro.vibeandseek.updater

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import fr.alvatro.vibeandseek.data.SettingsRepository
import fr.alvatro.vibeandseek.updater.data.UpdateInfoMain
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

/**
 * Fetches the update info from the update server whose address is the updateInfoUrl setting (none
 * set: no update), keeps it for the process and compares versions.
 */
object AppUpdater {
    @Volatile
    private var keptInfo: UpdateInfoMain? = null

    /** Installed version name, remembered by needUpdate so checkForceUpdate needs no context. */
    @Volatile
    private var installedVersionName: String? = null

    /** The kept info, fetched first when there is none. Blocks: read it off the main thread. */
    @get:JvmName("keptOrFetchedUpdateInfo")
    val updateInfo: UpdateInfoMain?
        get() = keptInfo ?: getUpdateInfo()

    /** Fetches and keeps the update info; null when it cannot be had. Blocking network call. */
    fun getUpdateInfo(): UpdateInfoMain? {
        val address = SettingsRepository.get().updateInfoUrl
        if (address.isBlank()) return null
        return try {
            val connection = URL(address).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
                UpdateInfoMain.fromJson(connection.inputStream.bufferedReader().use { it.readText() })
                    .also { keptInfo = it }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Timber.e(e, "Update info unavailable")
            null
        }
    }

    /** True when the offered version is newer than the installed one. */
    fun needUpdate(context: Context, versionName: String): Boolean {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
        installedVersionName = installed
        return isNewer(versionName, installed)
    }

    /**
     * Answers from what this process already knows, without network: true only when the kept
     * info is forced and newer than the installed version.
     */
    fun checkForceUpdate(): Boolean {
        val info = keptInfo ?: return false
        val installed = installedVersionName ?: return false
        return info.force_update && isNewer(info.version_name, installed)
    }

    fun getCurrentVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /** The changes of every version newer than currentVersion, newest first, as markdown. */
    fun buildMarkdownChangelog(info: UpdateInfoMain, currentVersion: Long): String =
        info.changelog
            .filter { it.version_code > currentVersion }
            .sortedByDescending { it.version_code }
            .joinToString("\n\n") { entry ->
                "## ${entry.version_name}\n" + entry.changes.joinToString("\n") { "- $it" }
            }

    /** Opens the package installer on the downloaded APK, through the FileProvider. */
    fun installApk(context: Context, file: File) {
        val uri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    private fun isNewer(offered: String, installed: String): Boolean {
        val a = offered.split('.', '-').map { it.toIntOrNull() ?: 0 }
        val b = installed.split('.', '-').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
