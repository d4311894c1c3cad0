/*
 * Checks for a newer app build, shows its changelog in a dialog, downloads the APK into the cache
 * directory and hands it to AppUpdater.installApk. onCreate blocks back presses when the update is
 * forced, wires the button and the install-permission launcher, then starts a check right away.
 * update() runs on the IO dispatcher and either posts the dialog or shows a toast. The dialog's
 * Update button starts downloadAndInstallApk, which streams the file to update.apk while pushing
 * progress to the main thread.
 */
package fr.alvatro.vibeandseek.updater

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import fr.alvatro.vibeandseek.BaseActivity
import fr.alvatro.vibeandseek.databinding.ActivityUpdateBinding
import fr.alvatro.vibeandseek.updater.data.UpdateInfoMain
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Update App
 */
class UpdateActivity : BaseActivity() {

  /**
   * NONE skips locking because every access to binding happens on the main thread, either directly
   * or inside withContext(Dispatchers.Main).
   */
  private val binding: ActivityUpdateBinding by lazy(LazyThreadSafetyMode.NONE) {
    ActivityUpdateBinding.inflate(layoutInflater)
  }

  /**
   * Assigned in onCreate, because activity result launchers have to be registered before the
   * activity is started.
   */
  lateinit var installApkLauncher: ActivityResultLauncher<Intent>

  @Suppress("KotlinConstantConditions")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    initActivity(binding.root.rootView)

    // When the update is forced, back presses are swallowed so the user cannot leave; the dialog
    // is also made non-cancelable in that case.
    if (AppUpdater.checkForceUpdate()) {
      onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          // Consommer le back -> rien ne se passe
        }
      })
    }

    binding.updateButton.setOnClickListener { this.update() }

    installApkLauncher = registerForActivityResult(
      ActivityResultContracts
        .StartActivityForResult()
    ) {
      // The result code is ignored: whatever the user chose in settings, the install is retried
      // with the same cached file the download wrote.
      val apkFile = File(
        cacheDir,
        APK_FILE_NAME
      )
      AppUpdater.installApk(this, apkFile)
    }


    // The check runs on every creation of the activity, not only when the button is tapped.
    update()
  }

  private fun update() {
    lifecycleScope.launch(Dispatchers.IO) {
      try {
        val updateInfo = AppUpdater.getUpdateInfo()
        // A null result ends the check silently, with no toast.
        if (updateInfo == null) return@launch

        if (AppUpdater.needUpdate(this@UpdateActivity, updateInfo.version_name)) {
          showUpdateDialog(this@UpdateActivity, updateInfo)
        } else {
          withContext(Dispatchers.Main) {
            Toast.makeText(this@UpdateActivity, "No update available", Toast.LENGTH_SHORT).show()
          }
        }
      } catch (e: Exception) {
        Timber.e(e, "Error during check update")
        withContext(Dispatchers.Main) {
          Toast.makeText(this@UpdateActivity, "Error during update check", Toast.LENGTH_SHORT)
            .show()
        }
      }
    }
  }

  @Throws(PackageManager.NameNotFoundException::class)
  private fun showUpdateDialog(
    context: Activity,
    updateInfo: UpdateInfoMain
  ) {
    // The current version code is passed to buildMarkdownChangelog together with the fetched
    // update info.
    val currentVersion = AppUpdater.getCurrentVersionCode(context)
    val forceUpdate = AppUpdater.checkForceUpdate()
    val changelogMd =
      AppUpdater.buildMarkdownChangelog(
        updateInfo,
        currentVersion
      )

    val scrollView = ScrollView(context)
    val textView = TextView(context).apply {
      setPadding(
        32,
        24,
        32,
        24
      )
      textSize = 16f
      text = changelogMd
    }
    scrollView.addView(textView)

    val dialogBuilder = AlertDialog.Builder(context)
      .setTitle("New version available ${updateInfo.version_name}!")
      .setView(scrollView)
      .setPositiveButton("Update") { _, _ ->
        downloadAndInstallApk(
          updateInfo.apk_url,
          updateInfo.version_name
        )
      }
      .setCancelable(!forceUpdate)

    // "Later" is offered only when the update is not forced, and it closes the activity; a forced
    // update leaves "Update" as the only way out.
    if (!forceUpdate) {
      dialogBuilder.setNegativeButton("Later") { _, _ ->
        context.finish()
      }
    }

    // showUpdateDialog is called from the IO coroutine, so showing the dialog is posted to the
    // main looper.
    Handler(Looper.getMainLooper()).post {
      dialogBuilder.show()
    }
  }

  private fun downloadAndInstallApk(
    apkUrl: String,
    versionName: String
  ) {
    // Disabling the button keeps a second tap from starting a parallel download; the finally block
    // turns it back on.
    binding.updateButton.isEnabled = false
    binding.downloadContainer.visibility = View.VISIBLE
    lifecycleScope.launch(Dispatchers.IO) {
      try {
        val url = URL(apkUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.connect()

        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
          throw RuntimeException(
            "Download error: ${connection.responseCode}"
          )
        }

        // contentLength is -1 when the server sends no length. In that case the bar max falls back
        // to 100 and progress updates are skipped; for 5,242,880 bytes the max becomes 5120 (KB).
        val fileLength = connection.contentLength.toLong()
        val inputStream = connection.inputStream
        val apkFile = File(
          cacheDir,
          APK_FILE_NAME
        )

        // Mettre à jour l'UI avec le nom du fichier et la taille
        withContext(Dispatchers.Main) {
          binding.fileNameTextView.text =
            "VibeAndSeek_v$versionName.apk"
          binding.downloadProgressBar.max =
            if (fileLength > 0) (fileLength / 1024).toInt() else 100
          binding.fileSizeTextView.text = formatFileSize(fileLength)
        }

        val outputStream = FileOutputStream(apkFile)
        val buffer = ByteArray(4096)
        var bytesRead: Int
        var totalBytesRead = 0L

        // read returns -1 at end of stream; the also block stores the chunk size in bytesRead
        // before the comparison.
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
          outputStream.write(
            buffer,
            0,
            bytesRead
          )
          totalBytesRead += bytesRead

          // Mettre à jour la progression
          if (fileLength > 0) {
            val progress =
              (totalBytesRead / 1024).toInt() // Progression en Ko
            // For example, 2,621,440 of 5,242,880 bytes gives progress 2560 and percent 50.
            val percent =
              (totalBytesRead * 100 / fileLength).toInt()
            // Switches to the main thread once for every chunk of up to 4096 bytes.
            withContext(Dispatchers.Main) {
              binding.downloadProgressBar.progress = progress
              binding.progressTextView.text =
                "$percent% (${formatFileSize(totalBytesRead)} / ${
                  formatFileSize(fileLength)
                })"
            }
          }
        }

        outputStream.close()
        inputStream.close()

        // Without the unknown-sources permission, the settings page for this package opens, and
        // the launcher callback retries the install afterwards.
        val canRequestPackageInstalls =
          packageManager.canRequestPackageInstalls()
        if (!canRequestPackageInstalls) {
          val intent = Intent(
            Settings
              .ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:$packageName")
          )
          installApkLauncher.launch(intent)
        } else {
          AppUpdater.installApk(
            this@UpdateActivity,
            apkFile
          )
        }
      } catch (e: Exception) {
        Timber.e(e, "Updater error")
        withContext(Dispatchers.Main) {
          Toast.makeText(
            this@UpdateActivity,
            "Error during update: ${e.message}",
            Toast.LENGTH_LONG
          ).show()
        }
      } finally {
        // Runs after both success and failure, so the progress container is hidden either way.
        withContext(Dispatchers.Main) {
          binding.updateButton.isEnabled = true
          binding.downloadContainer.visibility = View.GONE
        }
      }
    }
  }

  // Fonction pour formater la taille du fichier (ex: "12.34 MB")
  private fun formatFileSize(bytes: Long): String {
    // Zero and negative sizes, including -1 for an unknown length, both give "0 B".
    if (bytes <= 0) return "0 B"
    return when {
      bytes < 1024 -> "$bytes B"
      // String.format uses the default locale, so 1536 bytes gives "1.50 KB" but may show a comma
      // as the decimal separator.
      bytes < 1024 * 1024 -> String.format("%.2f KB", bytes / 1024.0)
      bytes < 1024 * 1024 * 1024 -> String.format(
        "%.2f MB",
        bytes / (1024.0 * 1024)
      )

      else -> String.format(
        "%.2f GB",
        bytes / (1024.0 * 1024 * 1024)
      )
    }
  }

  /**
   * One constant for the file name lets the download and the launcher callback both point at the
   * same file.
   */
  companion object {
    // Nom du fichier APK stocké dans le cache
    const val APK_FILE_NAME = "update.apk"
  }
}
