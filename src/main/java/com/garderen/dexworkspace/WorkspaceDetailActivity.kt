/*
 * Edits one workspace profile, or creates one when the launching intent carries no PROFILE_ID. The
 * profile is held in currentProfile, and its appConfigs list is the same list the adapter shows.
 * Removing, capturing and importing all change that list in place and then refresh the count
 * label. Nothing is stored until Save writes the full profile list through ProfileManager; Delete
 * removes the profile by id. Pro limits are checked before creating a workspace and before each
 * export. In-app log lines reach an on-screen console through an AppLogger subscription that is
 * opened in onCreate and closed in onDestroy under the same key.
 */
package com.garderen.dexworkspace

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WorkspaceDetailActivity : Hilt_WorkspaceDetailActivity() {

    /**
     * Both helpers are lazy, so they are built with this activity as their context only on first
     * use, which comes after onCreate has started.
     */
    private val profileManager by lazy { ProfileManager(this) }
    private val detector by lazy { DeXDetector(this) }

    /**
     * Null when a PROFILE_ID was given but no stored profile has that id; most handlers then
     * return early, and the adapter gets its own empty list.
     */
    private var currentProfile: WorkspaceProfile? = null
    /**
     * Decides the title text, which of the Delete and Import sections is shown, and whether Save
     * checks the workspace limit.
     */
    private var isNewProfile      = false
    private lateinit var adapter:         AppConfigAdapter
    private val exporter: WorkspaceExporter by lazy {
        WorkspaceExporter(this)
    }

    /**
     * Kept so the import callback, which gets only a Uri, can refresh the count; it is assigned in
     * setupUI before the picker can be opened.
     */
    private lateinit var tvAppCountRef: TextView
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED; a cancelled picker returns null, which is ignored.
     */
    private val importFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri?.let { handleImportUri(it) }
    }

    @Inject
    lateinit var proGate: ProGate

    @Inject
    lateinit var licenseManager: LicenseManager

    /**
     * The dialog lists these items in this order, so the index the dialog returns maps straight
     * back into this list.
     */
    private val iconOptions = listOf(
        "🖥", "🚗", "🏢", "🎮",
        "📚", "🎵", "✈", "🏖",
        "💼", "🏠", "📊", "🎬"
    )

    // ─────────────────────────────────────────────
    // LIFECYCLE
    // ─────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workspace_detail)

        val profileId    = intent.getStringExtra("PROFILE_ID")
        // getStringExtra returns null when the extra is absent, and that alone marks the screen as
        // creating a new profile.
        isNewProfile     = profileId == null
        currentProfile   = if (!isNewProfile) {
            profileManager.loadProfiles().find { it.id == profileId }
        } else {
            // A new in-memory profile; it is added to the stored list only when Save runs.
            WorkspaceProfile("")
        }

        setupUI()
        setupConsole()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same key as setupConsole, so the callback holding this activity's views is
        // dropped.
        AppLogger.unsubscribe("WorkspaceDetailActivity")
    }

    // ─────────────────────────────────────────────
    // UI SETUP
    // ─────────────────────────────────────────────

    private fun setupUI() {
        val tvTitle        = findViewById<TextView     >(R.id.tvTitle)
        val btnBack        = findViewById<TextView     >(R.id.btnBack)
        val etName         = findViewById<EditText     >(R.id.etName)
        val btnIconPicker  = findViewById<TextView     >(R.id.btnIconPicker)
        val btnCapture     = findViewById<Button       >(R.id.btnCapture)
        val btnSave        = findViewById<Button       >(R.id.btnSave)
        val btnDelete      = findViewById<Button       >(R.id.btnDelete)
        val btnExport      = findViewById<TextView     >(R.id.btnExportProfile)
        val layoutDanger   = findViewById<LinearLayout >(R.id.layoutDanger)
        val rvApps         = findViewById<RecyclerView >(R.id.rvApps)
        val tvAppCount     = findViewById<TextView     >(R.id.tvAppCount)
        val btnHideConsole = findViewById<TextView     >(R.id.btnHideConsole)
        val layoutConsole  = findViewById<LinearLayout >(R.id.layoutConsole)
        val btnImport      = findViewById<View         >(R.id.btnImportLayout)

        tvAppCountRef      = tvAppCount
        tvTitle.text       = if (isNewProfile) "New Workspace" else "Edit Workspace"
        etName.setText(currentProfile?.name ?: "")
        btnIconPicker.text = currentProfile?.icon ?: "🖥"

        if (!isNewProfile)       layoutDanger.visibility = View.VISIBLE
        if (isNewProfile)        btnImport.visibility    = View.VISIBLE

        btnBack.setOnClickListener       { handleBackClick()                                        }
        btnIconPicker.setOnClickListener { handleChooseIconClick(btnIconPicker)                     }

        // The adapter holds currentProfile.appConfigs itself (not a copy), so a removal through the
        // adapter changes the profile too.
        adapter = AppConfigAdapter(
            currentProfile?.appConfigs ?: mutableListOf()
        ) { index -> removeAppAt(index, tvAppCount) }

        rvApps.layoutManager = LinearLayoutManager(this)
        rvApps.adapter       = adapter
        rvApps.isNestedScrollingEnabled = false
        // Sets the label from the loaded list before any change is made.
        updateCount(tvAppCount)

        btnImport.setOnClickListener     { handleImportClick()                                      }
        btnCapture.setOnClickListener    { handleCaptureClick(btnCapture, rvApps, tvAppCount)        }
        btnExport.setOnClickListener     { handleExportClick()                                      }
        btnSave.setOnClickListener       { handleSaveClick(etName)                                  }
        btnDelete.setOnClickListener     { handleDeleteClick()                                      }
        btnHideConsole.setOnClickListener { hideConsole(layoutConsole)                              }
    }

    // ─────────────────────────────────────────────
    // CLICK HANDLERS
    // ─────────────────────────────────────────────

    private fun handleBackClick() {
        finish()
    }

    private fun handleImportClick() {
        importFileLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
    }

    private fun handleChooseIconClick(tvIcon: TextView) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Choose icon")
            .setItems(iconOptions.toTypedArray()) { _, which -> handleIconSelected(tvIcon, which) }
            .show()
    }

    private fun handleIconSelected(tvIcon: TextView, which: Int) {
        val newIcon = iconOptions[which]
        tvIcon.text = newIcon
        // Changes only the in-memory profile; the icon is stored only if Save is pressed later.
        currentProfile?.icon = newIcon
    }

    private fun handleSaveClick(etName: EditText) {
        // Trimmed first, so a name of only spaces fails the blank check.
        val name = etName.text.toString().trim()
        if (name.isBlank()) {
            etName.error = "Enter a name"
            etName.requestFocus()
            return
        }

        val allProfiles = profileManager.loadProfiles()
        // The limit is checked against the stored count before the new profile is added; edits of
        // an existing profile skip it.
        if (isNewProfile && !proGate.canCreateWorkspace(allProfiles.size)) {
            showUpgradeDialog(
                title   = "Unlimited Workspaces",
                message = "Free plan supports up to 2 workspaces"
            )
            return
        }

        // When the PROFILE_ID matched nothing, nothing is saved and the screen stays open.
        val profile = currentProfile ?: return
        profile.name = name
        // Replaces the entry with the same id, or appends when none exists; a new profile is not
        // in the list yet, so it gets -1 and is added at the end.
        val index = allProfiles.indexOfFirst { it.id == profile.id }
        if (index != -1) allProfiles[index] = profile else allProfiles.add(profile)
        profileManager.saveProfiles(allProfiles)
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun handleDeleteClick() {
        // The dialog has no cancel button; Back or a tap outside dismisses it without deleting.
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Delete workspace?")
            .setMessage("\"${currentProfile?.name}\" will be permanently removed.")
            .setPositiveButton("Delete") { _, _ -> handleDeleteConfirmed() }
            .show()
    }

    private fun handleDeleteConfirmed() {
        // With no profile loaded, nothing is deleted and the screen just closes.
        currentProfile?.let { profileManager.deleteProfile(it.id) }
        finish()
    }

    // ─────────────────────────────────────────────
    // IMPORT
    // ─────────────────────────────────────────────

    private fun handleImportUri(uri: Uri) {
        when (val result = WorkspaceExporter(this).importFromUri(uri)) {
            is ImportResult.Success -> {
                // Only the first profile in the file is used and the others are ignored; a file
                // with none shows a toast and changes nothing.
                val imported = result.profiles.firstOrNull() ?: run {
                    Toast.makeText(this,
                        "No workspaces found in file", Toast.LENGTH_SHORT).show()
                    return
                }
                // Apply imported configs to current profile
                currentProfile?.appConfigs?.clear()
                currentProfile?.appConfigs?.addAll(imported.appConfigs)
                adapter.updateData(currentProfile?.appConfigs
                    ?: mutableListOf())
                updateCount(tvAppCountRef)
                AppLogger.i("Detail",
                    "Imported ${imported.appConfigs.size} apps from file")
                Toast.makeText(this,
                    "Loaded ${imported.appConfigs.size} apps from ${imported.name}",
                    Toast.LENGTH_SHORT).show()
            }
            is ImportResult.Error -> {
                Toast.makeText(this,
                    "Import failed: ${result.message}", Toast.LENGTH_LONG).show()
                AppLogger.e("Detail", "Import error: ${result.message}")
            }
        }
    }

    // ─────────────────────────────────────────────
    // APP LIST
    // ─────────────────────────────────────────────

    private fun removeAppAt(index: Int, tvCount: TextView) {
        // The adapter's list is the profile's list, so the count read next already reflects the
        // removal.
        adapter.removeAt(index)
        updateCount(tvCount)
    }

    private fun updateCount(tv: TextView) {
        // For example, 0 gives "No apps", 1 gives "1 app" and 3 gives "3 apps".
        val count = currentProfile?.appConfigs?.size ?: 0
        tv.text = when {
            count == 0 -> "No apps"
            else       -> "$count app${if (count > 1) "s" else ""}"
        }
    }

    // ─────────────────────────────────────────────
    // CAPTURE CURRENT LAYOUT
    // uses WindowTrackerService instance
    // ─────────────────────────────────────────────

    private fun handleCaptureClick(
        button: Button,
        recycler: RecyclerView,
        tvCount: TextView
    ) {
        // A null instance means no accessibility service object is currently available to capture
        // from.
        val service = WindowTrackerService.instance
        if (service == null) {
            val enabledServices = Settings.Secure.getString(
                contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            // The setting is one string naming all enabled services, so this is a substring match
            // on the package name.
            if (enabledServices != null && enabledServices.contains(packageName)) {
                // Listed as enabled but no running instance: the user needs to toggle it.
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Accessibility Service Stuck")
                    .setMessage("Accessibility Service is STUCK. Please turn it OFF and ON again in Settings to resume capturing.")
                    .setPositiveButton("Go to Settings") { _, _ -> handleOpenAccessibilitySettings() }
                    .show()
            } else {
                Toast.makeText(
                    this,
                    "Please enable Accessibility Service first",
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }

        // The button stays disabled until applyCapture resets it, which stops a second capture
        // from being queued.
        button.text      = "Capturing..."
        button.isEnabled = false

        // The capture runs 500 ms later on the main thread, through the RecyclerView's message
        // queue.
        recycler.postDelayed({
            applyCapture(service, button, tvCount)
        }, 500)
    }

    private fun applyCapture(
        service: WindowTrackerService,
        button: Button,
        tvCount: TextView
    ) {
        val captured = service.captureCurrentLayout(
            detector.getDeXDisplayId()
        )

        // The button is reset before the empty check, so it comes back in both outcomes.
        button.text      = "Capture current layout"
        button.isEnabled = true

        // An empty capture leaves the existing app list unchanged.
        if (captured.isEmpty()) {
            Toast.makeText(
                this,
                "No apps detected on DeX display",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Replace the profile's app list with the captured layout
        val existing = currentProfile?.appConfigs ?: return

        // Cleared and refilled in place rather than replaced, so the adapter and the profile keep
        // sharing one list.
        existing.clear()
        existing.addAll(captured)

        adapter.updateData(existing)
        updateCount(tvCount)

        AppLogger.i(
            "Detail",
            "Captured ${captured.size} apps"
        )
    }

    private fun handleExportClick() {
        // The quota is checked first, and the export counter goes up only after the share chooser
        // has been started.
        if (!proGate.canExport()) {
            showUpgradeDialog(
                title   = "Export Profiles",
                message = "Backup and share your workspace configs",
                upsell  = "You have used all 2 free exports"
            )
            return
        }
        val profile = currentProfile ?: return
        // Uses the stored name, not the text box. A new profile gets its name only on Save, which
        // also closes the screen, so exporting from this screen works only for existing profiles,
        // with their current unsaved app list.
        if (profile.name.isNullOrBlank()) {
            Toast.makeText(this,
                "Save the workspace first", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent.createChooser(
            exporter.exportSingleToShareIntent(profile),
            "Share ${profile.name}"
        ))
        // The count update runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch { licenseManager.incrementExport() }
    }

    private fun handleOpenAccessibilitySettings() {
        startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    // ─────────────────────────────────────────────
    // CONSOLE
    // ─────────────────────────────────────────────

    private fun setupConsole() {
        val tvConsole     = findViewById<TextView     >(R.id.tvConsole)
        val svConsole     = findViewById<ScrollView   >(R.id.svConsole)
        val layoutConsole = findViewById<LinearLayout >(R.id.layoutConsole)

        // Log lines may arrive on any thread, so the view updates are moved to the UI thread.
        AppLogger.subscribe("WorkspaceDetailActivity") { line ->
            runOnUiThread { appendConsoleLine(layoutConsole, tvConsole, line, svConsole)
            }
        }
    }

    private fun appendConsoleLine(
        layoutConsole: LinearLayout,
        tvConsole: TextView,
        line: String,
        svConsole: ScrollView
    ) {
        // Every new line shows the console again, even after it was hidden.
        layoutConsole.visibility = View.VISIBLE
        tvConsole.append("$line\n")
        // Posted so the scroll runs after the appended text has been laid out; scrolling at once
        // could stop short of the last line.
        svConsole.post { scrollConsoleToEnd(svConsole) }
    }

    private fun scrollConsoleToEnd(svConsole: ScrollView) {
        svConsole.fullScroll(View.FOCUS_DOWN)
    }

    private fun hideConsole(layoutConsole: LinearLayout) {
        layoutConsole.visibility = View.GONE
    }

    /**
     * upsell defaults to null, so only the export dialog passes the extra line.
     */
    private fun showUpgradeDialog(
        title:   String,
        message: String,
        upsell:  String? = null
    ) = UpgradeDialog(this, title, message, upsell).show()
}
