/*
 * Drives licence handling and free-plan gating under Robolectric. One test walks from the main
 * screen's licence button into the licence screen, and one checks the upgrade sheet that the
 * workspace detail screen raises. A third calls ProGate and LicenseManager directly. Every test
 * starts from an emptied DataStore, so export counts from other tests don't carry over. Each
 * screen is built from the intent the previous one started, and the main looper is run by hand
 * before results are read, since toasts and dialogs appear only after queued work runs.
 */
package com.garderen.dexworkspace

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * runBlocking waits for the clearing edit to finish, and the trailing Unit makes the
     * expression-bodied function return Unit, as JUnit needs for a test hook.
     */
    @Before fun reset() = runBlocking { LicenseManagerKt.getDataStore(app).edit { it.clear() }; Unit }

    // Job 13: key formatting, blank email, wrong key, deactivate, from MainActivity's licence button.
    @Test fun licenceScreenFromMain() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnLicense).performClick()
        // Pops the intent MainActivity started on the click; LicenseActivity is then built from
        // that same intent.
        val i = shadowOf(main).nextStartedActivity
        assertEquals(LicenseActivity::class.java.name, i.component?.className)
        val a = Robolectric.buildActivity(LicenseActivity::class.java, i).setup().get()
        idle()
        val key = a.findViewById<EditText>(R.id.etKey)
        // Lowercase input without dashes must come back uppercased and grouped in fours:
        // "abcd12ef3" becomes "ABCD-12EF-3".
        key.setText("abcd12ef3")
        assertEquals("ABCD-12EF-3", key.text.toString())
        a.findViewById<View>(R.id.btnActivate).performClick()
        // Polls rather than idling once, because the toast may arrive only after background work.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Please enter a valid email" }
        val email = a.findViewById<EditText>(R.id.etEmail)
        email.setText("user@example.com")
        // With an email now given, the key reaches verification and is rejected, and isProSync
        // confirms nothing was stored as Pro.
        a.findViewById<View>(R.id.btnActivate).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Invalid License Key" }
        assertFalse(LicenseManager(app).isProSync())
        // Even with no licence active, deactivating must return the screen to entry state: email
        // field shown, Pro info hidden.
        a.findViewById<View>(R.id.btnDeactivate).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Deactivated" }
        assertEquals(View.VISIBLE, email.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutProInfo).visibility)
    }

    // The upgrade sheet as the detail screen opens it: new workspace over the limit, export past the limit.
    @Test fun upgradeSheetFromDetailScreen() {
        // Two stored profiles put the free plan at its workspace limit, so saving a third must
        // open the upgrade sheet.
        ProfileManager(app).saveProfiles(listOf(WorkspaceProfile("A", "🏢"), WorkspaceProfile("B", "🚗")))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fabAdd).performClick()
        // The fab's intent carries no profile id, so the detail screen opens for a new workspace.
        val det = Robolectric.buildActivity(WorkspaceDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        det.findViewById<EditText>(R.id.etName).setText("C")
        det.findViewById<View>(R.id.btnSave).performClick()
        idle()
        var d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("Unlimited Workspaces", d.text(R.id.tvUpgradeTitle).text)
        assertEquals("Free plan supports up to 2 workspaces", d.text(R.id.tvUpgradeDescription).text)
        // Usage info stays hidden on the workspace-limit sheet and is shown only on the export
        // sheet below.
        assertEquals(View.GONE, d.text(R.id.tvUsageInfo).visibility)
        assertEquals(2, ProfileManager(app).loadProfiles().size)

        val lm = LicenseManager(app)
        // Two counted exports use up the free allowance (freePlanLimits shows 2, 1, 0), so the
        // next export is gated.
        runBlocking { lm.incrementExport(); lm.incrementExport() }
        val id = ProfileManager(app).loadProfiles()[0].id
        // Passing a stored id as EXTRA_PROFILE_ID opens the detail screen for editing, where the
        // export button is.
        val edit = Robolectric.buildActivity(WorkspaceDetailActivity::class.java,
            android.content.Intent(main, WorkspaceDetailActivity::class.java).putExtra(MainActivity.EXTRA_PROFILE_ID, id)).setup().get()
        edit.findViewById<View>(R.id.btnExportProfile).performClick()
        idle()
        d = ShadowDialog.getLatestDialog()
        assertEquals("Export Profiles", d.text(R.id.tvUpgradeTitle).text)
        assertEquals(View.VISIBLE, d.text(R.id.tvUsageInfo).visibility)
        assertEquals("You have used all 2 free exports", d.text(R.id.tvUsageInfo).text)
        // Enter Key must close the sheet and start LicenseActivity from the detail screen.
        d.findViewById<View>(R.id.btnEnterKey).performClick()
        idle()
        assertFalse(d.isShowing)
        assertEquals(LicenseActivity::class.java.name, shadowOf(edit).nextStartedActivity.component?.className)
    }

    // Free-plan rules: workspace limit at 2; two counted exports/imports use up the free ones.
    @Test fun freePlanLimits() {
        val lm = LicenseManager(app)
        // The gate wraps this same LicenseManager, so increments made through lm change the gate's
        // answers.
        val gate = ProGate(lm)
        assertTrue(gate.canCreateWorkspace(0))
        assertTrue(gate.canCreateWorkspace(1))
        // The limit is a count check: 0 and 1 existing workspaces allow another, and 2 does not.
        assertFalse(gate.canCreateWorkspace(2))
        // Each list holds the count before any use plus one entry per round, so two rounds give 2,
        // 1, 0.
        val ex = mutableListOf(lm.remainingExports())
        val im = mutableListOf(lm.remainingImports())
        repeat(2) {
            assertTrue(gate.canExport() && gate.canImport())
            runBlocking { lm.incrementExport(); lm.incrementImport() }
            ex += lm.remainingExports(); im += lm.remainingImports()
        }
        assertEquals(listOf(2, 1, 0), ex)
        assertEquals(listOf(2, 1, 0), im)
        assertFalse(gate.canExport())
        assertFalse(gate.canImport())
    }

    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id)

    /**
     * Runs the main-looper tasks that are already due, without advancing the clock.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()
}
