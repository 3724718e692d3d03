/*
 * Wraps profiles for export with a format version and a local-time timestamp taken when
 * constructed.
 */
package com.garderen.dexworkspace

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ExportBundle(
    val version: Int = 1,
    val exportedAt: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
    val appVersion: String = "1.0",
    val profiles: List<WorkspaceProfile>
)
