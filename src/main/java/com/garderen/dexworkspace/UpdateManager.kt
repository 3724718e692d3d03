/*
 * Checks a remote JSON version descriptor, offers the newer build, downloads it and hands it to
 * the system installer. checkForUpdates fetches and parses the descriptor on an IO coroutine and
 * switches to the main thread to show the offer dialog. Accepting enqueues a DownloadManager job,
 * whose completion broadcast is matched against downloadId before installApk runs. Installation
 * then needs the install-unknown-apps permission, a readable URI and a package-name and
 * signing-certificate match with the running app, in that order. Only then is the installer
 * launched on the built-in display.
 */
package com.garderen.dexworkspace

import android.app.ActivityOptions
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.Display
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateManager(private val context: Context) {

    // The system property points the check at another server, e.g. one on this machine.
    private val checkUrl = System.getProperty("dexworkspace.update.url", "http://updates.example/download/version.json")
    /**
     * Id of the most recently enqueued download, read by the completion receiver; -1 until
     * startDownload runs.
     */
    private var downloadId: Long = -1
    private val detector = DeXDetector(context)

    fun checkForUpdates() {
        AppLogger.i("UpdateManager", "Checking for updates...")

        // A standalone scope is created on each call, so the job is not cancelled with any screen
        // and runs the blocking network I/O off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val url = URL(checkUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Both the connect and the read phase give up after 10 seconds; the resulting
                // exception lands in the catch below and only gets logged.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("User-Agent", "DexWorkspace-Updater")

                AppLogger.i("UpdateManager", "Connecting to server...")
                val responseCode = connection.responseCode

                // Only an HTTP_OK (200) response is parsed. Any other status is just logged.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val jsonString = connection.inputStream.bufferedReader().use { it.readText() }
                    AppLogger.i("UpdateManager", "JSON received: $jsonString")

                    // Malformed JSON makes Gson throw, which is also handled by the catch block.
                    val info = Gson().fromJson(jsonString, UpdateInfo::class.java)

                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // longVersionCode is truncated to its low 32 bits here, so a plain code such
                    // as 42 stays 42.
                    val currentVersion = packageInfo.longVersionCode.toInt()

                    AppLogger.i("UpdateManager", "Current: $currentVersion, New: ${info.versionCode}")

                    // Strictly greater: installed 41 with server 42 shows the dialog, while equal
                    // or lower codes only log.
                    if (info.versionCode > currentVersion) {
                        // Dialogs must be built on the main thread; the delay suspends the
                        // coroutine without blocking that thread.
                        withContext(Dispatchers.Main) {
                            delay(1000)
                            showUpdateDialog(info)
                        }
                    } else {
                        AppLogger.i("UpdateManager", "App is up to date.")
                    }
                } else {
                    AppLogger.e("UpdateManager", "Server returned error code: $responseCode")
                }
            } catch (e: Exception) {
                AppLogger.e("UpdateManager", "Check update failed: ${e.message}")
                Log.e("UpdateManager", "Check update failed", e)
            }
        }
    }

    private fun showUpdateDialog(info: UpdateInfo) {
        AlertDialog.Builder(context)
            .setTitle("Cập nhật mới v${info.versionName}")
            .setMessage(info.releaseNotes)
            .setPositiveButton("Cập nhật ngay") { _, _ ->
                startDownload(info.url, "DexWorkspace_v${info.versionName}.apk")
            }
            .setNegativeButton("Để sau", null)
            .show()
    }

    private fun startDownload(url: String, fileName: String) {
        AppLogger.i("UpdateManager", "Starting download: $url")
        Toast.makeText(context, "Đang tải bản cập nhật...", Toast.LENGTH_SHORT).show()

        // The file name given here is rebuilt in proceedToInstall as the fallback path, so both
        // must stay in the public Downloads directory.
        val request = DownloadManager.Request(url.toUri())
            .setTitle("DexWorkspace Update")
            .setDescription("Đang tải phiên bản mới...")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = dm.enqueue(request)
        // Stored before the receiver is registered, so a completion broadcast can never be
        // compared against a stale id.
        downloadId = id

        val onComplete = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context?, intent: Intent?) {
                // A null intent gives a null id, which never equals the Long field, so such
                // broadcasts are ignored.
                val receivedId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (receivedId == downloadId) {
                    AppLogger.i("UpdateManager", "Download completed. ID: $receivedId")
                    installApk(id, fileName)
                    // Unregistering after the first match makes installation run once; broadcasts
                    // for other downloads leave the receiver registered.
                    context.unregisterReceiver(this)
                }
            }
        }
        context.registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    private fun installApk(id: Long, fileName: String) {
        // Without the install-unknown-apps grant, only the settings prompt is shown; the install
        // is not retried, so the user must start the update again.
        val canInstall = context.packageManager.canRequestPackageInstalls()
        if (!canInstall) {
            showInstallPermissionRationale()
            return
        }
        proceedToInstall(id, fileName)
    }

    private fun showInstallPermissionRationale() {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.update_install_rationale_title))
            .setMessage(context.getString(R.string.update_install_rationale_message))
            .setPositiveButton("Go to Settings") { _, _ ->
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                // The package: URI opens the settings page for this app specifically instead of
                // the global list.
                intent.data = "package:${context.packageName}".toUri()
                context.startActivity(intent)
                Toast.makeText(context, "Please enable 'Allow from this source' then try update again.", Toast.LENGTH_LONG).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun proceedToInstall(id: Long, fileName: String) {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // DownloadManager returns null when it cannot resolve a successfully finished file, which
        // triggers the path-based fallback.
        val uri = dm.getUriForDownloadedFile(id)

        if (uri == null) {
            AppLogger.e("UpdateManager", "Cannot get URI for downloaded file ID: $id")
            // Rebuilt from the same directory and file name that startDownload passed to
            // setDestinationInExternalPublicDir.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
            if (!file.exists()) {
                AppLogger.e("UpdateManager", "File not found at fallback path: ${file.absolutePath}")
                return
            }
            // The authority must match a FileProvider declared for this package, otherwise
            // getUriForFile throws.
            val fallbackUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
            // Both URI paths pass the same package and signature check before any install intent
            // is built.
            if (!isSignedLikeInstalledApp(fallbackUri)) {
                AppLogger.e("UpdateManager", "Downloaded APK does not match this app's package or signature")
                return
            }
            installWithUri(fallbackUri)
            return
        }
        if (!isSignedLikeInstalledApp(uri)) {
            AppLogger.e("UpdateManager", "Downloaded APK does not match this app's package or signature")
            return
        }
        AppLogger.i("UpdateManager", "Installing with DM Uri: $uri")
        installWithUri(uri)
    }

    private fun isSignedLikeInstalledApp(uri: Uri): Boolean {
        // The APK is copied to a cache file because getPackageArchiveInfo reads from a filesystem
        // path; finally deletes the copy on every outcome, including the early false returns.
        val apk = File(context.cacheDir, "update_verify.apk")
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                apk.outputStream().use { input.copyTo(it) }
            } ?: return false
            val flags = PackageManager.GET_SIGNING_CERTIFICATES
            val archive = context.packageManager.getPackageArchiveInfo(apk.absolutePath, flags) ?: return false
            if (archive.packageName != context.packageName) return false
            val archiveInfo = archive.signingInfo ?: return false
            // With several signers the current set is compared; otherwise the full certificate
            // history is used, so a rotated key still matches. Installed {A} against history [A,
            // B] passes, while an archive signed only by C fails.
            val archiveCerts = if (archiveInfo.hasMultipleSigners()) archiveInfo.apkContentsSigners else archiveInfo.signingCertificateHistory
            val installedCerts = context.packageManager.getPackageInfo(context.packageName, flags)
                .signingInfo?.apkContentsSigners ?: return false
            // The empty check keeps containsAll from returning a vacuous true when no installed
            // certificates are reported.
            installedCerts.isNotEmpty() && archiveCerts.toSet().containsAll(installedCerts.toList())
        } catch (e: Exception) {
            AppLogger.e("UpdateManager", "APK verification failed: ${e.message}")
            false
        } finally {
            apk.delete()
        }
    }

    private fun installWithUri(uri: Uri) {
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting
        // from a non-activity context.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The built-in display is targeted explicitly, so the installer does not open on an
        // external screen.
        val displayId = Display.DEFAULT_DISPLAY
        AppLogger.i("UpdateManager", "Forcing installer to Phone Display: $displayId")

        // The dialog cannot be dismissed, so the installer launches only through OK.
        AlertDialog.Builder(context)
            .setTitle(R.string.installing_update_title)
            .setMessage(R.string.installing_update_message)
            .setPositiveButton("OK") { _, _ ->
                try {
                    val options = ActivityOptions.makeBasic()
                    // If launching with a display option throws, the intent is retried once
                    // without options before a toast reports failure.
                    options.launchDisplayId = displayId
                    context.startActivity(intent, options.toBundle())
                    AppLogger.i("UpdateManager", "Install intent sent to Phone Display")
                } catch (e: Exception) {
                    AppLogger.e("UpdateManager", "Failed to start installer: ${e.message}")
                    try {
                        context.startActivity(intent)
                    } catch (e2: Exception) {
                        AppLogger.e("UpdateManager", "Total failure: ${e2.message}")
                        Toast.makeText(context, "Không thể mở trình cài đặt", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setCancelable(false)
            .show()
    }
}
