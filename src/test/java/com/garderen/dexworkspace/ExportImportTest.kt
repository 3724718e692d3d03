/*
 * Robolectric tests that drive MainActivity and WorkspaceDetailActivity by clicks. They check
 * toasts, dialogs, shared intents, Downloads inserts and the stored profiles. sheet() opens the
 * export/import sheet and presses one of its buttons; pick() answers the pending document request
 * with a temp file. shared() unwraps and reads a chooser's file, and waitFor() polls the license
 * counters until they settle. Before each test the license DataStore and FileProvider's static
 * cache are cleared, so the free-use counts start at zero.
 */
package com.garderen.dexworkspace

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore.Downloads
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExportImportTest {
    /**
     * Getters, not values: each access builds a new manager, so reads go to storage rather than to
     * a held copy.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val pm get() = ProfileManager(ctx)
    private val lm get() = LicenseManager(ctx)

    @Before fun reset() {
        // Also clears FileProvider's static sCache by reflection, so a path strategy built for an
        // earlier test's application isn't reused.
        runBlocking { LicenseManagerKt.getDataStore(ctx).edit { it.clear() } }
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    // job 8: the detail screen's Export shares a file holding that workspace; an unsaved one is refused
    @Test fun exportOneFromDetail() {
        // Card 0 is Work, so its edit button opens the detail screen for w.
        val w = ws("Work", "com.a"); pm.saveProfiles(listOf(w, ws("Home", "com.b")))
        val m = main()
        rv(m).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnEdit).performClick()
        val det = detail(m)
        det.findViewById<View>(R.id.btnExportProfile).performClick(); idle()
        // The shared file holds exactly the edited workspace and not the second one.
        assertEquals(listOf(w), profiles(shared(shadowOf(det).nextStartedActivity)))
        // The new-workspace screen has no saved profile, so Export must show a toast and start
        // nothing.
        m.findViewById<View>(R.id.fabAdd).performClick()
        val nw = detail(m)
        nw.findViewById<View>(R.id.btnExportProfile).performClick(); idle()
        assertEquals("Save the workspace first", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(nw).nextStartedActivity)
        // Polled because the counter is written off the main thread; the refused export must not
        // count, hence 1.
        waitFor { lm.getExportCountSync() == 1 }
    }

    // job 9: Export All shares every workspace, Save writes the same to Downloads; none saved is refused
    @Test fun exportAllAndSaveToDownloads() {
        // Runs before any profile is saved, so Export All is refused.
        val m = main()
        sheet(m, R.id.btnExportAll)
        assertEquals("No workspaces to export", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(m).nextStartedActivity)
        val all = listOf(ws("Work", "com.a", "com.b"), ws("Home", "com.c")); pm.saveProfiles(all)
        sheet(m, R.id.btnExportAll)
        assertEquals(all, profiles(shared(shadowOf(m).nextStartedActivity)))
        val cr = shadowOf(m.contentResolver); val out = ByteArrayOutputStream()
        // Together with the next line, makes the insert return a Uri whose output stream is
        // registered, so the saved bytes land in out.
        cr.setNextDatabaseIdForInserts(0)
        cr.registerOutputStream(Uri.parse("${Downloads.EXTERNAL_CONTENT_URI}/1"), out)
        sheet(m, R.id.btnSaveToStorage)
        val ins = cr.insertStatements.single()
        assertEquals(Downloads.EXTERNAL_CONTENT_URI, ins.uri)
        val name = ins.contentValues.getAsString(Downloads.DISPLAY_NAME)
        // The file name carries an eight-digit date and a six-digit time.
        assertTrue(name, name.matches(Regex("dexworkspace_\\d{8}_\\d{6}\\.json")))
        assertEquals("application/json", ins.contentValues.getAsString(Downloads.MIME_TYPE))
        assertEquals(Environment.DIRECTORY_DOWNLOADS, ins.contentValues.getAsString(Downloads.RELATIVE_PATH))
        assertEquals(all, profiles(out.toString("UTF-8")))
        assertEquals("Saved to Downloads/$name", ShadowToast.getTextOfLatestToast())
        // Export All and Save each count once; the refused attempt does not.
        waitFor { lm.getExportCountSync() == 2 }
    }

    // job 10: import previews the file, Merge renames a clashing id, Replace keeps the file's, a bad file fails
    @Test fun importMergeAndReplace() {
        val a = ws("Work", "com.a"); val g = ws("Game", "com.g", "com.h"); pm.saveProfiles(listOf(a))
        val m = main()
        // Text that is not JSON must fail with a toast and leave no preview dialog showing.
        sheet(m, R.id.btnImport); pick(m, "not json at all {")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import failed: "))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // a.copy() keeps a's id, so the file clashes with the saved a.
        val file = bundleJson(listOf(a.copy(), g))
        sheet(m, R.id.btnImport); pick(m, file)
        var d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Found 2 workspaces", d.findViewById<TextView>(R.id.tvImportSub)!!.text.toString())
        val pv = d.findViewById<RecyclerView>(R.id.rvPreview)!!
        assertEquals(2, pv.adapter!!.itemCount)
        pv.findViewHolderForAdapterPosition(1)!!.itemView.let {
            assertEquals("Game", it.findViewById<TextView>(R.id.tvPreviewName).text.toString())
            assertEquals("2 apps", it.findViewById<TextView>(R.id.tvPreviewApps).text.toString())
        }
        d.getButton(BUTTON_POSITIVE).performClick(); idle()
        assertEquals("Imported 2 workspaces", ShadowToast.getTextOfLatestToast())
        val merged = pm.loadProfiles()
        // Merge appends: a stays first, its clashing copy is added second with a new id, and g
        // comes third.
        assertEquals(3, merged.size); assertEquals(a, merged[0]); assertEquals(g, merged[2])
        assertNotEquals(a.id, merged[1].id); assertEquals(a.copy(merged[1].id), merged[1])
        assertEquals(3, rv(m).adapter!!.itemCount)
        // The same file again, this time with Replace chosen, must leave exactly the file's two
        // workspaces.
        sheet(m, R.id.btnImport); pick(m, file)
        d = ShadowDialog.getLatestDialog() as AlertDialog
        d.findViewById<View>(R.id.rbReplace)!!.performClick()
        d.getButton(BUTTON_POSITIVE).performClick(); idle()
        assertEquals(listOf(a, g), pm.loadProfiles())
        assertEquals(2, rv(m).adapter!!.itemCount)
        // One merge and one replace give two counted imports.
        waitFor { lm.getImportCountSync() == 2 }
    }

    // job 11: the new-workspace screen loads the first workspace's apps from a file
    @Test fun importLayoutIntoNewWorkspace() {
        val m = main()
        m.findViewById<View>(R.id.fabAdd).performClick()
        val nw = detail(m)
        val b = nw.findViewById<View>(R.id.btnImportLayout)
        assertEquals(View.VISIBLE, b.visibility)
        b.performClick(); idle()
        // The file holds two workspaces; only the first, Desk, fills the new workspace.
        pick(nw, bundleJson(listOf(ws("Desk", "com.x", "com.y"), ws("Other", "com.z"))))
        assertEquals(2, nw.findViewById<RecyclerView>(R.id.rvApps).adapter!!.itemCount)
        assertEquals("2 apps", nw.findViewById<TextView>(R.id.tvAppCount).text.toString())
        assertEquals("Loaded 2 apps from Desk", ShadowToast.getTextOfLatestToast())
        nw.findViewById<EditText>(R.id.etName).setText("Mine")
        nw.findViewById<View>(R.id.btnSave).performClick(); idle()
        // Saving keeps Desk's two packages in order under the new name.
        assertEquals(listOf("com.x", "com.y"), pm.loadProfiles().single().appConfigs.map { it.packageName })
    }

    // job 12: Clear All, confirmed, empties the list
    @Test fun clearAll() {
        pm.saveProfiles(listOf(ws("Work", "com.a"), ws("Home", "com.b")))
        val m = main()
        // Clear All asks first; the positive button confirms it.
        sheet(m, R.id.btnClearAll)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick(); idle()
        assertTrue(pm.loadProfiles().isEmpty())
        assertEquals(0, rv(m).adapter!!.itemCount)
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.layoutEmpty).visibility)
        assertEquals("All workspaces cleared", ShadowToast.getTextOfLatestToast())
    }

    // rule: a file that can't be read or holds no profiles list fails without a preview or a save
    @Test fun importErrorsNeitherPreviewNorSave() {
        val a = ws("Work", "com.a"); pm.saveProfiles(listOf(a))
        val m = main()
        // Three failing inputs: a missing file, JSON with no profiles key, and a literal null.
        for ((uri, msg) in listOf(Uri.fromFile(File(ctx.cacheDir, "missing.json")) to "Cannot read the file",
                file("{\"version\":1}") to "No workspaces in the file", file("null") to "No workspaces in the file")) {
            sheet(m, R.id.btnImport)
            // Answers the picker directly because pick() always makes a new temp file and cannot
            // pass the missing one.
            shadowOf(m).receiveResult(shadowOf(m).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri)); idle()
            assertEquals("Import failed: $msg", ShadowToast.getTextOfLatestToast())
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        // Failed imports neither change the saved list nor use up a free import.
        assertEquals(listOf(a), pm.loadProfiles())
        assertEquals(0, lm.getImportCountSync())
    }

    // rule: the free-plan labels follow the counts, and past the free uses the buttons show the upgrade sheet
    @Test fun freePlanLabelsAndUpgradeGate() {
        pm.saveProfiles(listOf(ws("Work", "com.a"), ws("Home", "com.b")))
        val m = main()
        val noE = "⚠ No free exports left · Upgrade to Pro"
        // Each pair is the number of free exports and imports left; the counters are topped up to
        // 2 minus that. For example (1, 2) sets the export count to 1 and expects the singular "1
        // free export left".
        for ((e, i) in listOf(2 to 2, 1 to 2, 0 to 1, 0 to 0)) {
            repeat(2 - e - lm.getExportCountSync()) { runBlocking { lm.incrementExport() } }
            repeat(2 - i - lm.getImportCountSync()) { runBlocking { lm.incrementImport() } }
            m.findViewById<View>(R.id.btnExportImport).performClick(); idle()
            val d = ShadowDialog.getLatestDialog()
            assertEquals(listOf(if (e > 0) "2 workspaces · $e free export${if (e > 1) "s" else ""} left" else noE,
                if (e > 0) "Save .json to Downloads · $e left" else noE,
                if (i > 0) "Load workspace configs from file · $i left" else "⚠ No free imports left · Upgrade to Pro"),
                listOf(R.id.tvExportAllSub, R.id.tvSaveStorageSub, R.id.tvImportSub).map { d.findViewById<TextView>(it).text.toString() })
            d.dismiss()
        }
        // The last pair left both counts at 2, so every button must open the upgrade sheet instead
        // of acting.
        for ((b, t) in listOf(R.id.btnExportAll to "export", R.id.btnSaveToStorage to "export", R.id.btnImport to "import")) {
            sheet(m, b)
            val u = ShadowDialog.getLatestDialog()
            assertTrue(u.isShowing)
            assertEquals("${t.replaceFirstChar { it.uppercase() }} Profiles", u.findViewById<TextView>(R.id.tvUpgradeTitle).text.toString())
            assertEquals("You have used all 2 free ${t}s", u.findViewById<TextView>(R.id.tvUsageInfo).text.toString())
            assertNull(shadowOf(m).nextStartedActivity); u.dismiss()
        }
        // No button reached Downloads while the upgrade gate was shown.
        assertTrue(shadowOf(m.contentResolver).insertStatements.isEmpty())
    }

    /**
     * Runs the main looper's queued tasks so clicks and posted work finish before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun ws(n: String, vararg p: String) = WorkspaceProfile(n, "🏢").apply { p.forEach { appConfigs.add(AppConfig(it, 0f, 0f, .5f, 1f)) } }
    /**
     * setup() takes the activity through onResume, so the list is already loaded.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    /**
     * Builds the detail screen from the intent MainActivity just started, keeping its extras.
     */
    private fun detail(m: Activity) = Robolectric.buildActivity(WorkspaceDetailActivity::class.java, shadowOf(m).nextStartedActivity).setup().get()
    private fun rv(m: Activity) = m.findViewById<RecyclerView>(R.id.rvWorkspaces)
    private fun sheet(m: Activity, b: Int) {
        m.findViewById<View>(R.id.btnExportImport).performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(b).performClick(); idle()
    }
    /**
     * Asserts a chooser wrapping an ACTION_SEND of JSON with a read grant under the app's
     * FileProvider authority, then returns the shared file's text.
     */
    private fun shared(i: Intent?): String {
        assertEquals(Intent.ACTION_CHOOSER, i!!.action)
        val s = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, s.action); assertEquals("application/json", s.type)
        assertTrue(s.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val u = s.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${ctx.packageName}.fileprovider", u.authority)
        return ctx.contentResolver.openInputStream(u)!!.reader().readText()
    }
    private fun profiles(json: String) = Gson().fromJson(json, ExportBundle::class.java).profiles
    private fun bundleJson(p: List<WorkspaceProfile>) = Gson().toJson(ExportBundle(profiles = p))
    private fun file(text: String) = Uri.fromFile(File.createTempFile("imp", ".json").apply { writeText(text) })
    /**
     * Asserts the pending request is ACTION_OPEN_DOCUMENT before answering it with RESULT_OK and a
     * temp file holding text.
     */
    private fun pick(a: Activity, text: String) {
        val r = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, r.action)
        shadowOf(a).receiveResult(r, Activity.RESULT_OK, Intent().setData(file(text))); idle()
    }
    /**
     * Polls for up to 5000 ms, idling the looper every 20 ms; the final assert reports a timeout
     * as a test failure.
     */
    private fun waitFor(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!c() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(c())
    }
}
