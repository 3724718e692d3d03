/*
 * Tests the update check that MainActivity runs on start, against a loopback HTTP server. setUp
 * starts the server on a free port serving /version.json and points the PROP system property at
 * it. tearDown restores the property and stops the server. The handler reads the code and body
 * fields on each request, so a test can change the reply between activity starts. The request runs
 * off the main thread, so the tests poll with until, which idles the looper and sleeps until a
 * dialog or log line appears.
 */
package com.garderen.dexworkspace

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled from the logger callback and read by the test thread, so a copy-on-write list keeps
     * iteration consistent while lines are added.
     */
    private val logs = CopyOnWriteArrayList<String>()
    /**
     * Read by the server's handler at request time; tests set these before building the activity.
     */
    private var code = 200
    private var body = ""
    private lateinit var server: HttpServer
    /**
     * Captured at construction, before setUp overwrites the property, so tearDown can restore or
     * clear it.
     */
    private val prev = System.getProperty(PROP)

    @Before fun setUp() {
        AppLogger.clear()
        AppLogger.subscribe("UpdateManagerTest") { logs += it }
        // Port 0 lets the system pick a free port; the chosen one is read back from server.address
        // for the URL.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/version.json") { ex ->
            val b = body.toByteArray()
            // The length sent is the byte count of the encoded body, not its character count.
            ex.sendResponseHeaders(code, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        server.start()
        // The app's update check is expected to fetch this URL, so it is set before any
        // MainActivity is built.
        System.setProperty(PROP, "http://127.0.0.1:${server.address.port}/version.json")
    }

    @After fun tearDown() {
        if (prev == null) System.clearProperty(PROP) else System.setProperty(PROP, prev)
        AppLogger.unsubscribe("UpdateManagerTest")
        server.stop(0)
    }

    // Job 14: newer version -> dialog, download enqueued, completion without install permission -> rationale.
    @Test fun newerVersionDownloadsAndAsksForInstallPermission() {
        body = json(2, "1.1", "http://127.0.0.1/DexWorkspace_v1.1.apk", "Faster capture")
        // With install permission denied, the finished download must lead to the rationale dialog.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        val d = ShadowAlertDialog.getLatestAlertDialog()
        // versionCode 1 counts as up to date in the next test, so 2 is newer, and the dialog must
        // name 1.1 and show the notes.
        assertTrue(shadowOf(d).title.contains("1.1"))
        assertEquals("Faster capture", shadowOf(d).message)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        val dm = main.getSystemService(DownloadManager::class.java)
        assertEquals(1, shadowOf(dm).requestCount)
        // The shadow DownloadManager's cursor yields the enqueued request's id, used to check its
        // URL and in the completion broadcast.
        val id = dm.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        assertEquals("http://127.0.0.1/DexWorkspace_v1.1.apk", shadowOf(shadowOf(dm).getRequest(id)).uri.toString())
        // Sends the completion broadcast the app listens for, carrying that download id.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(getMainLooper()).idle()
        val r: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        // A different, showing dialog is required, not the update dialog again.
        assertTrue(r !== d && r.isShowing)
        assertEquals(app.getString(R.string.update_install_rationale_title), shadowOf(r).title)
        assertEquals(app.getString(R.string.update_install_rationale_message), shadowOf(r).message)
    }

    // Same versionCode: "App is up to date." and no dialog; a 500 is logged with its code.
    @Test fun sameVersionAndServerErrorAreOnlyLogged() {
        body = json(1, "1.0", "http://127.0.0.1/a.apk", "none")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        until { logs.any { "App is up to date." in it } }
        // Two more seconds of looper time, so a dialog arriving late would still be caught.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The handler now answers 500; a fresh activity triggers a new check, whose failure must
        // only be logged.
        code = 500
        Robolectric.buildActivity(MainActivity::class.java).setup()
        until { logs.any { "Server returned error code: 500" in it } }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * Values go into the JSON unescaped, so they must not contain quotes or backslashes.
     */
    private fun json(v: Int, name: String, url: String, notes: String) =
        """{"versionCode":$v,"versionName":"$name","url":"$url","releaseNotes":"$notes"}"""

    /**
     * Appends the collected log lines to the failure message if the wait times out.
     */
    private fun until(c: () -> Boolean) = idleUntil({ "; log: $logs" }, c)

    /**
     * Shared by setUp and tearDown so both touch the same property.
     */
    private companion object { const val PROP = "dexworkspace.update.url" }
}
