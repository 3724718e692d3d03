/*
 * Tracks app windows through an accessibility service so that desktop layouts can be recorded and
 * restored. The running service publishes itself in the companion instance on connect and clears
 * it on destroy; other code reaches captureCurrentLayout and moveAppWindow through it. It reacts
 * to no events and only queries the window list on demand. Capture picks the non-default display
 * holding the most windows and stores each foreign app window as fractions of that display's real
 * size. Moving finds a package's window on a given display and asks its root node to perform the
 * window-move action with pixel coordinates.
 */
package com.garderen.dexworkspace

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo

class WindowTrackerService : AccessibilityService() {

    companion object {
        /**
         * Null whenever the service is not connected, so callers must check it before every use.
         */
        var instance: WindowTrackerService? = null
            private set
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
        Log.i("WindowTracker", "Accessibility Service Connected")
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {}
    override fun onInterrupt() {}

    fun captureCurrentLayout(targetDisplayId: Int): List<AppConfig> {
        val configs = mutableListOf<AppConfig>()
        AppLogger.i("WindowTracker", "Starting capture. Target Display: $targetDisplayId")

        // windowsOnAllDisplays is absent on older platforms; on an exception or an empty result,
        // only the windows list is used.
        val windowsMap = try { windowsOnAllDisplays } catch (e: Exception) { null }

        val allWindows = mutableListOf<AccessibilityWindowInfo>()
        if (windowsMap != null && windowsMap.size() > 0) {
            for (i in 0 until windowsMap.size()) {
                allWindows.addAll(windowsMap.valueAt(i))
            }
        } else {
            allWindows.addAll(windows)
        }

        // Window count per display id, feeding the choice of display below.
        val displayCounts = allWindows.groupBy { it.displayId }.mapValues { it.value.size }

        // Secondary display holding the most windows; falls back to the requested display
        val realDisplayId = displayCounts
            .filterKeys { it != Display.DEFAULT_DISPLAY }
            .maxByOrNull { it.value }?.key ?: targetDisplayId

        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as android.hardware.display.DisplayManager
        // An unknown id falls back to the default display's size for normalization, while windows
        // are still filtered by realDisplayId.
        val targetScreen = displayManager.getDisplay(realDisplayId) ?: displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        val size = android.graphics.Point()
        targetScreen.getRealSize(size)

        val targetScreenW = size.x.toFloat()
        val targetScreenH = size.y.toFloat()

        AppLogger.i("WindowTracker", "Normalizing against Display ${targetScreen.displayId} " +
                "(${targetScreenW.toInt()}x${targetScreenH.toInt()})")

        // Duyệt và lọc
        for (win in allWindows) {
            val rootNode = try { win.root } catch (e: Exception) { null }
            val pkg = rootNode?.packageName?.toString()
            // The node is recycled as soon as its package name has been read.
            rootNode?.recycle()

            // Windows without a readable root, this app's own windows and anything whose package
            // contains launcher or systemui (any case) are skipped.
            if (pkg == null || pkg == packageName ||
                pkg.contains("launcher", true) ||
                pkg.contains("systemui", true)) {
                continue
            }

            // Bỏ qua các cửa sổ không thực sự hiển thị trên Target Screen chính
            if (win.displayId != realDisplayId) continue

            val bounds = android.graphics.Rect()
            win.getBoundsInScreen(bounds)

            // On a 1920x1080 display, bounds at (480, 270) sized 960x540 become 0.25, 0.25, 0.5,
            // 0.5.
            val xF = bounds.left / targetScreenW
            val yF = bounds.top / targetScreenH
            val wF = bounds.width() / targetScreenW
            val hF = bounds.height() / targetScreenH

            configs.add(AppConfig(pkg, xF, yF, wF, hF))
            AppLogger.i("WindowTracker", " >> CAPTURED: $pkg")
        }

        AppLogger.i("WindowTracker", "Capture complete. Total: ${configs.size}")
        return configs
    }
    fun closeAllWindowsExceptMine(targetDisplayId: Int) {
        AppLogger.i("WindowTracker", "Cleaning display $targetDisplayId...")

    }

    /**
     * x and y are absolute pixel positions, not the fractions stored by captureCurrentLayout;
     * returns false when no matching window or root is found.
     */
    fun moveAppWindow(packageName: String, targetDisplayId: Int, x: Int, y: Int): Boolean {
        val windowsMap = try { windowsOnAllDisplays } catch (e: Exception) { null }
        val candidates = mutableListOf<AccessibilityWindowInfo>()

        if (windowsMap != null && windowsMap.size() > 0) {
            for (i in 0 until windowsMap.size()) candidates.addAll(windowsMap.valueAt(i))
        } else {
            candidates.addAll(windows)
        }

        // The first window on the target display whose root package matches is used. If the
        // package has several windows there, later ones are ignored.
        val targetWindow = candidates.find {
            // Each candidate's root is fetched and recycled just to compare its package.
            val root = try { it.root } catch (e: Exception) { null }
            val pkg = root?.packageName?.toString()
            root?.recycle()
            pkg == packageName && it.displayId == targetDisplayId
        } ?: return false

        // The root is fetched again because the node used during the search was already recycled.
        val root = try { targetWindow.root } catch (e: Exception) { null }
        if (root == null) {
            AppLogger.e("WindowTracker", "  !! Cannot access root of $packageName")
            return false
        }


        val arguments = Bundle()
        arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVE_WINDOW_X, x)
        arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVE_WINDOW_Y, y)

        // Both focus requests run before the move, and their results are ignored; only the move
        // result is returned.
        root.performAction(AccessibilityNodeInfo.ACTION_FOCUS)
        root.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS)

        // Returns false when the window does not accept the move action.
        val result = root.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW.id, arguments)

        AppLogger.i("WindowTracker", "  Move $packageName to ($x,$y) -> $result (Display ${targetWindow.displayId})")
        root.recycle()

        return result
    }


}
