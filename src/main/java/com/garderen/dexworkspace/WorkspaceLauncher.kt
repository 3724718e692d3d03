/*
 * Restores a saved layout of apps on one display. launchWorkspace picks a display and reads its
 * real pixel size. It turns each app config's fractions into a pixel rectangle and hands it to
 * launchApp, pausing 100 ms between launches. launchApp builds a launch intent carrying those
 * bounds and the display id. Failures are logged and skipped, so one bad entry does not stop the
 * rest.
 */
package com.garderen.dexworkspace

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.view.Display
import kotlinx.coroutines.delay

class WorkspaceLauncher(private val context: Context) {

    private fun launchApp(packageName: String, displayId: Int, x: Int, y: Int, width: Int, height: Int) {
        // A package with no launch intent is logged and skipped, and the caller's loop goes on to
        // the next config.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName) ?: run {
            AppLogger.e("WorkspaceLauncher", "  !! App package not found: $packageName")
            return
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

        val options = ActivityOptions.makeBasic()
        // Rect takes right and bottom edges, so width and height are added to the origin; x=960
        // with width=960 gives a right edge of 1920.
        val rect = Rect(x, y, x + width, y + height)
        options.launchBounds = rect
        options.launchDisplayId = displayId

        try {
            val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val targetDisplay = dm.getDisplay(displayId)
            // The display-bound context is used only for a found, non-default display; otherwise
            // the plain context starts the activity, while the options still carry
            // launchDisplayId.
            if (targetDisplay != null && displayId != Display.DEFAULT_DISPLAY) {
                val displayContext = context.createDisplayContext(targetDisplay)
                displayContext.startActivity(launchIntent, options.toBundle())
            } else {
                context.startActivity(launchIntent, options.toBundle())
            }
        } catch (e: Exception) {
            AppLogger.e("WorkspaceLauncher", "  !! Launch failed", e)
        }
    }

    suspend fun launchWorkspace(profile: WorkspaceProfile) {
        AppLogger.i("WorkspaceLauncher", "--- Starting Workspace Restore ---")

        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        var targetDisplay: Display? = null
        // Reading context.display can throw for a context not tied to a display; the error is
        // swallowed so the fallback below runs.
        try { targetDisplay = context.display } catch (e: Exception) {}
        
        // Falls back to an HDMI or desktop display, then to the default one.
        if (targetDisplay == null) {
            targetDisplay = dm.displays.find { it.name.contains("HDMI", true) || it.name.contains("Desktop", true) } ?: dm.getDisplay(Display.DEFAULT_DISPLAY)
        }

        val displayId = targetDisplay?.displayId ?: Display.DEFAULT_DISPLAY
        val size = Point()
        // If no display was found, size stays 0x0 and every window gets zero position and size.
        targetDisplay?.getRealSize(size)
        val screenW = size.x
        val screenH = size.y

        AppLogger.i("WorkspaceLauncher", " Running on Display: $displayId")
        AppLogger.i("WorkspaceLauncher", " Resolution: ${screenW}x${screenH}")

        for (config in profile.appConfigs) {
            // On a 1920x1080 display, xPercent 0.5 and widthPercent 0.25 give x=960 and width=480;
            // toInt truncates any fraction.
            val targetX = (screenW * config.xPercent).toInt()
            val targetY = (screenH * config.yPercent).toInt()
            val targetW = (screenW * config.widthPercent).toInt()
            val targetH = (screenH * config.heightPercent).toInt()

            AppLogger.i("WorkspaceLauncher", " Launching ${config.packageName}...")
            launchApp(config.packageName, displayId, targetX, targetY, targetW, targetH)
            // delay is cancellable, so cancelling the calling coroutine stops the loop between
            // launches.
            delay(100)
        }
        AppLogger.i("WorkspaceLauncher", "--- Workspace Ready ---")
    }
}
