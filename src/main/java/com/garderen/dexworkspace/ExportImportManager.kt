/*
 * Runs the export, import and clear actions offered in a bottom sheet for saved workspace
 * profiles. Sharing and saving both check the export quota, then either start a share chooser or
 * write JSON to Downloads through MediaStore, and then bump the export counter. Importing opens a
 * file picker; the picked Uri must be handed back to handleFileResult, which parses it and shows a
 * preview dialog. Nothing is saved until the user confirms that dialog, which replaces or merges
 * the profiles. After an import is applied, and after a clear, onImportDone lets the host refresh.
 */
package com.garderen.dexworkspace

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * This class only launches fileLauncher; the host must register its result callback and forward
 * the Uri to handleFileResult.
 */
class ExportImportManager(
    private val activity:        Activity,
    private val profileManager:  ProfileManager,
    private val licenseManager:  LicenseManager,
    private val proGate:         ProGate,
    private val fileLauncher:    ActivityResultLauncher<Array<String>>,
    private val onImportDone:    () -> Unit
) {

    /**
     * A single exporter is reused for parsing imports, building share intents and producing the
     * JSON saved to Downloads.
     */
    private val exporter = WorkspaceExporter(activity)

    // ── Open SAF file picker ──────────────────────────────────────────
    fun openFilePicker() = fileLauncher.launch(
        arrayOf("application/json", "text/plain", "*/*")
    )

    // ── Handle URI result ─────────────────────────────────────────────
    fun handleFileResult(uri: Uri) {
        // On success only the preview dialog opens; profiles are written later, in doImport, if
        // the user confirms. The result's count field is not read here.
        when (val r = exporter.importFromUri(uri)) {
            is ImportResult.Success -> showImportPreviewDialog(r.profiles)
            is ImportResult.Error   -> {
                // A failed parse saves nothing and does not count against the import quota.
                AppLogger.e("Import", r.message)
                Toast.makeText(activity, "Import failed: ${r.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── Bottom sheet ──────────────────────────────────────────────────
    fun show() {
        // A new dialog is built on each call, and profiles are loaded once here, so both export
        // buttons use this snapshot taken when the sheet opened.
        val dialog = BottomSheetDialog(activity, R.style.BottomSheetDialog_DexWorkspace)
        val view   = activity.layoutInflater.inflate(R.layout.bottom_sheet_export, null)
        val profiles = profileManager.loadProfiles()
        val count    = profiles.size

        // Update sublabels based on plan status
        val tvExportSub  = view.findViewById<TextView>(R.id.tvExportAllSub)
        val tvImportSub  = view.findViewById<TextView>(R.id.tvImportSub)
        val tvSaveSub    = view.findViewById<TextView>(R.id.tvSaveStorageSub)

        // For example, a count of 0 reads "0 workspaces" and a count of 1 reads "1 workspace".
        val pluralSuffix = if (count != 1) "s" else ""
        if (licenseManager.isProSync()) {
            tvExportSub.text  = "$count workspace$pluralSuffix · Unlimited exports ✓"
            tvSaveSub.text    = "Save .json to Downloads · Unlimited ✓"
            tvImportSub.text  = "Load workspace configs from file · Unlimited ✓"
        } else {
            val remainingExports = licenseManager.remainingExports()
            val remainingImports = licenseManager.remainingImports()

            // With 1 export remaining this reads "1 free export left", with 3 it reads "3 free
            // exports left", and 0 or less shows the upgrade warning.
            tvExportSub.text = if (remainingExports > 0)
                "$count workspace$pluralSuffix · $remainingExports free export${if (remainingExports > 1) "s" else ""} left"
            else
                "⚠ No free exports left · Upgrade to Pro"

            // Sharing and saving to storage draw on the same export quota, so both labels use
            // remainingExports.
            tvSaveSub.text = if (remainingExports > 0)
                "Save .json to Downloads · $remainingExports left"
            else
                "⚠ No free exports left · Upgrade to Pro"

            tvImportSub.text = if (remainingImports > 0)
                "Load workspace configs from file · $remainingImports left"
            else
                "⚠ No free imports left · Upgrade to Pro"
        }

        // Export All — share via intent
        view.findViewById<ViewGroup>(R.id.btnExportAll).setOnClickListener {
            // The sheet is dismissed before any branch runs, so the upgrade dialog, toast or
            // chooser appears without it.
            dialog.dismiss()
            // The quota is checked before emptiness, so a user with no exports left sees the
            // upgrade dialog even when there are no workspaces.
            if (!proGate.canExport()) {
                showUpgradeDialog("Export Profiles",
                    "Backup and share your workspace configs",
                    "You have used all 2 free exports")
                return@setOnClickListener
            }
            // An empty list returns before the counter is bumped, so no export is used up.
            if (profiles.isEmpty()) {
                Toast.makeText(activity, "No workspaces to export", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            activity.startActivity(
                Intent.createChooser(
                    exporter.exportAllToShareIntent(profiles),
                    "Share workspace file"
                )
            )
            // The export counts as soon as the chooser starts, whether or not the user completes a
            // share. It runs in a coroutine that is not tied to the activity.
            GlobalScope.launch { licenseManager.incrementExport() }
        }

        // Save to Downloads
        view.findViewById<ViewGroup>(R.id.btnSaveToStorage).setOnClickListener {
            dialog.dismiss()
            if (!proGate.canExport()) {
                showUpgradeDialog("Export Profiles",
                    "Backup and share your workspace configs",
                    "You have used all 2 free exports")
                return@setOnClickListener
            }
            if (profiles.isEmpty()) {
                Toast.makeText(activity, "No workspaces to export", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            saveToDownloads(profiles)
            // saveToDownloads catches its own errors, so this line runs whether or not the file
            // was written.
            GlobalScope.launch { licenseManager.incrementExport() }
        }

        // Import
        view.findViewById<ViewGroup>(R.id.btnImport).setOnClickListener {
            dialog.dismiss()
            // Only the quota is checked here; the import counter is bumped later in doImport,
            // after the preview is confirmed.
            if (!proGate.canImport()) {
                showUpgradeDialog("Import Profiles",
                    "Load workspace configs from file",
                    "You have used all 2 free imports")
                return@setOnClickListener
            }
            // The chosen file comes back through the host's launcher callback into
            // handleFileResult.
            openFilePicker()
        }

        // Clear All
        view.findViewById<ViewGroup>(R.id.btnClearAll).setOnClickListener {
            dialog.dismiss()
            // Clearing is not gated by proGate; it only asks for confirmation.
            showClearAllConfirmation()
        }

        dialog.setContentView(view)
        // Listener must be set before show(), otherwise it is not called for this show
        dialog.setOnShowListener {
            // The Material container view is looked up after the dialog is shown; if it is not
            // found, the sheet keeps its default behaviour.
            val bs = dialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
            )
            bs?.let {
                val b = BottomSheetBehavior.from(it)
                // Opening fully with skipCollapsed and a zero peekHeight means a downward drag
                // hides the sheet instead of stopping at a collapsed height.
                b.state = BottomSheetBehavior.STATE_EXPANDED
                b.skipCollapsed = true
                b.peekHeight = 0

                // WRAP_CONTENT makes the sheet's height follow its content.
                it.layoutParams = it.layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
        dialog.show()
    }

    // ── Save to Downloads via MediaStore ──────────────────────────────
    private fun saveToDownloads(profiles: List<WorkspaceProfile>) {
        // The timestamp goes down to the second, so two saves within the same second get the same
        // display name.
        val filename = "dexworkspace_${
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        }.json"
        // The JSON is built outside the try block, so an exception here is not caught by the
        // handler below.
        val json = exporter.buildExportJson(profiles)

        try {
            // RELATIVE_PATH places the entry in the public Downloads folder; MediaStore.Downloads
            // requires API level 29 or later.
            val cv = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, filename)
                put(MediaStore.Downloads.MIME_TYPE,   "application/json")
                put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            // A null insert result is turned into an exception so that it takes the same log and
            // toast path as the other failures.
            val uri = activity.contentResolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv
            ) ?: throw Exception("Cannot create file")

            // use closes the stream once the UTF-8 bytes are written, even if the write throws.
            activity.contentResolver.openOutputStream(uri)?.use {
                it.write(json.toByteArray(Charsets.UTF_8))
            }
            AppLogger.i("Export", "Saved: Downloads/$filename")
            Toast.makeText(activity, "Saved to Downloads/$filename", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            AppLogger.e("Export", "Save failed: ${e.message}", e)
            Toast.makeText(activity, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    // ── Import preview dialog ─────────────────────────────────────────
    fun showImportPreviewDialog(profiles: List<WorkspaceProfile>) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_import_preview, null)
        view.findViewById<TextView>(R.id.tvImportSub).text =
            "Found ${profiles.size} workspace${if (profiles.size != 1) "s" else ""}"
        val rv = view.findViewById<RecyclerView>(R.id.rvPreview)
        rv.layoutManager       = LinearLayoutManager(activity)
        rv.adapter             = ImportPreviewAdapter(profiles)
        rv.isNestedScrollingEnabled = false
        // The radio group is read only when Import is pressed. Any checked id other than rbMerge,
        // including no selection, means replace.
        val rgMode = view.findViewById<RadioGroup>(R.id.rgImportMode)

        AlertDialog.Builder(activity).apply {
            setView(view)
            setPositiveButton("Import") { _, _ ->
                doImport(profiles, rgMode.checkedRadioButtonId == R.id.rbMerge)
            }
            setNegativeButton("Cancel", null)
        }.show()
    }

    // ── Apply import ──────────────────────────────────────────────────
    private fun doImport(profiles: List<WorkspaceProfile>, merge: Boolean) {
        val existing = profileManager.loadProfiles()
        val final = if (merge) {
            // Only collisions with existing IDs get a fresh random UUID; imported profiles are not
            // checked against each other. For example, existing {a, b} merged with imported {b, c}
            // gives a, b, a copy of b with a new UUID, and c.
            val existingIds = existing.map { it.id }.toSet()
            existing + profiles.map { p ->
                if (existingIds.contains(p.id)) p.copy(UUID.randomUUID().toString()) else p
            }
        } else profiles

        profileManager.saveProfiles(final)
        // The import counts only once the profiles have been saved.
        GlobalScope.launch { licenseManager.incrementImport() }
        AppLogger.i("Import", "${profiles.size} workspaces imported (merge=$merge)")
        Toast.makeText(activity,
            "Imported ${profiles.size} workspace${if (profiles.size != 1) "s" else ""}",
            Toast.LENGTH_SHORT).show()
        // The host reloads its profile list here.
        onImportDone()
    }

    // ── Clear All ─────────────────────────────────────────────────────
    private fun showClearAllConfirmation() {
        AlertDialog.Builder(activity).apply {
            setTitle("Clear all workspaces?")
            setMessage("This will permanently remove all your saved workspace layouts. " +
                    "This action cannot be undone.")
            setPositiveButton("Clear All") { _, _ ->
                profileManager.clearAll()
                onImportDone()
                Toast.makeText(activity, "All workspaces cleared", Toast.LENGTH_SHORT).show()
            }
            setNegativeButton("Cancel", null)
        }.show()
    }

    // ── Upgrade dialog ────────────────────────────────────────────────
    private fun showUpgradeDialog(title: String, subtitle: String, msg: String? = null) {
        // msg is optional and is passed through unchanged.
        UpgradeDialog(activity, title, subtitle, msg).show()
    }
}
