/*
 * Shows the saved workspaces and routes each card's launch, edit and pin actions. LicenseManager
 * and ProGate are injected in super.onCreate, and ExportImportManager is built lazily from them on
 * first use. Its refresh callback reloads the list after an import. A pinned shortcut restarts
 * this activity with EXTRA_PROFILE_ID, and onCreate launches that workspace once. onResume
 * re-reads the profiles so edits made in other screens show on return.
 */
package com.garderen.dexworkspace

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The launcher: lists the saved workspaces as cards and opens the other screens.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var licenseManager: LicenseManager

    @Inject
    lateinit var proGate: ProGate

    private val profileManager by lazy { ProfileManager(this) }
    private lateinit var adapter: WorkspaceAdapter

    /**
     * Lazy, so it is first created after injection in super.onCreate; touching it earlier would
     * read an uninitialised lateinit.
     */
    private val exportImportManager: ExportImportManager by lazy {
        ExportImportManager(this, profileManager, licenseManager, proGate, importFileLauncher) { loadWorkspaces() }
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity is started; a cancelled picker yields a null uri, which is ignored.
     */
    private val importFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> uri?.let { exportImportManager.handleFileResult(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The list is filled in onResume, which follows every onCreate.
        adapter = WorkspaceAdapter(
            emptyList(),
            { profile -> launchWorkspace(profile) },
            { profile -> startActivity(Intent(this, WorkspaceDetailActivity::class.java).putExtra(EXTRA_PROFILE_ID, profile.id)) },
            { profile -> pinWorkspace(profile) }
        )
        findViewById<RecyclerView>(R.id.rvWorkspaces).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = this@MainActivity.adapter
        }

        findViewById<View>(R.id.fabAdd).setOnClickListener {
            startActivity(Intent(this, WorkspaceDetailActivity::class.java))
        }
        findViewById<View>(R.id.btnExportImport).setOnClickListener { exportImportManager.show() }
        findViewById<View>(R.id.btnLicense).setOnClickListener {
            startActivity(Intent(this, LicenseActivity::class.java))
        }

        // A pinned shortcut opens this screen with the workspace to launch.
        if (savedInstanceState == null) {
            // The savedInstanceState check stops a rotation from relaunching the workspace; an id
            // with no matching profile does nothing.
            intent.getStringExtra(EXTRA_PROFILE_ID)?.let { id ->
                profileManager.loadProfiles().find { it.id == id }?.let { launchWorkspace(it) }
            }
        }

        UpdateManager(this).checkForUpdates()
    }

    override fun onResume() {
        super.onResume()
        loadWorkspaces()
    }

    private fun loadWorkspaces() {
        val profiles = profileManager.loadProfiles()
        adapter.updateData(profiles)
        // An empty list shows only the empty-state layout; any profile swaps the two views.
        findViewById<View>(R.id.layoutEmpty).visibility = if (profiles.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rvWorkspaces).visibility = if (profiles.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun launchWorkspace(profile: WorkspaceProfile) {
        // Runs in lifecycleScope, so the launch coroutine is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch { WorkspaceLauncher(this@MainActivity).launchWorkspace(profile) }
    }

    private fun pinWorkspace(profile: WorkspaceProfile) {
        // ShortcutInfo rejects a shortcut intent that has no action, hence ACTION_VIEW.
        val launch = Intent(this, MainActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .putExtra(EXTRA_PROFILE_ID, profile.id)
        // The shortcut id comes from the profile id, so pinning the same workspace twice reuses
        // one id.
        val shortcut = ShortcutInfo.Builder(this, "workspace_${profile.id}")
            .setShortLabel(profile.name)
            .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher))
            .setIntent(launch)
            .build()
        getSystemService(ShortcutManager::class.java).requestPinShortcut(shortcut, null)
    }

    companion object {
        /**
         * Shared by the card's edit intent, the pinned shortcut and the check in onCreate.
         */
        const val EXTRA_PROFILE_ID = "PROFILE_ID"
    }
}
