package com.garderen.dexworkspace

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

/**
 * Finds the desktop display: a secondary display named like a desktop or HDMI output.
 */
class DeXDetector(private val context: Context) {

    fun getDeXDisplayId(): Int {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Without such a display, the default display is used.
        return dm.displays.firstOrNull {
            it.displayId != Display.DEFAULT_DISPLAY &&
                (it.name.contains("Desktop", true) || it.name.contains("HDMI", true))
        }?.displayId ?: Display.DEFAULT_DISPLAY
    }
}
