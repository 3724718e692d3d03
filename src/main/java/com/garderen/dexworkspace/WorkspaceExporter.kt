package com.garderen.dexworkspace

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.google.gson.Gson
import java.io.File

/**
 * Writes workspaces as an ExportBundle JSON file to share, and reads such a file back.
 */
class WorkspaceExporter(private val context: Context) {

    private val gson = Gson()

    fun buildExportJson(profiles: List<WorkspaceProfile>): String =
        gson.toJson(ExportBundle(profiles = profiles))

    fun exportAllToShareIntent(profiles: List<WorkspaceProfile>): Intent =
        shareIntent(buildExportJson(profiles), "dexworkspace_all.json")

    fun exportSingleToShareIntent(profile: WorkspaceProfile): Intent =
        shareIntent(buildExportJson(listOf(profile)), "dexworkspace_${profile.id}.json")

    // The file lies in the cache dir, which file_provider_paths shares under the app's authority.
    private fun shareIntent(json: String, fileName: String): Intent {
        val file = File(context.cacheDir, fileName)
        file.writeText(json)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    fun importFromUri(uri: Uri): ImportResult {
        val json = try {
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            null
        } ?: return ImportResult.Error("Cannot read the file")
        // Gson leaves profiles null when the key is missing, whatever its Kotlin type says.
        val profiles: List<WorkspaceProfile>? = try {
            gson.fromJson(json, ExportBundle::class.java)?.profiles
        } catch (e: Exception) {
            return ImportResult.Error("Not a workspace file")
        }
        if (profiles == null) return ImportResult.Error("No workspaces in the file")
        return ImportResult.Success(profiles, profiles.size)
    }
}
