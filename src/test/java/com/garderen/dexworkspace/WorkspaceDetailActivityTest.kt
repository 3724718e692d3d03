/*
 * Exercises the workspace detail screen and what it relies on: profile storage, the free-plan
 * gate, window capture through WindowTrackerService, the app-row adapter and the log console.
 * Screens are reached the way a user would, through MainActivity's add or edit buttons, with the
 * started intent replayed into WorkspaceDetailActivity. Capture tests build the service with
 * Robolectric and call onServiceConnected by reflection. They add fake displays through
 * ShadowDisplayManager and place AccessibilityWindowInfo objects on them. The logger is cleared
 * before each test, and afterwards any running service instance is destroyed and the activity's
 * log subscription removed.
 */
package com.garderen.dexworkspace

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW
import android.view.accessibility.AccessibilityWindowInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorkspaceDetailActivityTest {
    /**
     * Getters, so each use reads the current test's application and a fresh ProfileManager over
     * it.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val pm get() = ProfileManager(ctx)

    @Before fun clean() { AppLogger.clear() }
    @After fun stop() { WindowTrackerService.instance?.onDestroy(); AppLogger.unsubscribe("WorkspaceDetailActivity") }

    // job 2: "+" → name, picked icon, Save → stored and finished
    @Test fun newWorkspaceIsSaved() {
        val a = newDetail()
        // Surrounding spaces must be trimmed: "  Car " is stored as "Car".
        a.findViewById<EditText>(R.id.etName).setText("  Car ")
        // Item 1 of the icon list is 🚗, as the assertion below expects.
        pickIcon(a, 1)
        a.findViewById<View>(R.id.btnSave).performClick()
        val p = pm.loadProfiles().single()
        assertEquals("Car" to "🚗", p.name to p.icon)
        assertTrue(a.isFinishing)
    }

    // job 2 over an unreadable stored list: the new workspace is saved and the old text is kept
    @Test fun saveOverUnreadableListKeepsStoredText() {
        val prefs = ctx.getSharedPreferences("dex_workspace_profiles", Context.MODE_PRIVATE)
        // Truncated JSON under profiles_list makes the stored list unreadable.
        prefs.edit().putString("profiles_list", "[{\"id\":\"a\",\"name\":\"Work\"").commit()
        val a = newDetail()
        a.findViewById<EditText>(R.id.etName).setText("Car")
        a.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("Car", pm.loadProfiles().single().name)
        // Saving must not discard the unreadable text: it is kept under profiles_list_unreadable.
        assertEquals("[{\"id\":\"a\",\"name\":\"Work\"", prefs.getString("profiles_list_unreadable", null))
    }

    // job 2 refusals: blank name, then a third workspace on the free plan
    @Test fun saveRefusesBlankNameAndThirdFreeWorkspace() {
        var a = newDetail()
        // A whitespace-only name counts as blank: the field shows an error, nothing is stored, and
        // the screen stays open.
        val et = a.findViewById<EditText>(R.id.etName).apply { setText("   ") }
        a.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("Enter a name", et.error?.toString())
        assertTrue(pm.loadProfiles().isEmpty() && !a.isFinishing)
        // Two saved workspaces reach the free limit, so the next save must open the upgrade sheet
        // and leave the list unchanged.
        pm.saveProfiles(listOf(WorkspaceProfile("A"), WorkspaceProfile("B")))
        a = newDetail()
        a.findViewById<EditText>(R.id.etName).setText("C")
        a.findViewById<View>(R.id.btnSave).performClick()
        idle()
        val d = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Unlimited Workspaces", d.findViewById<TextView>(R.id.tvUpgradeTitle)!!.text.toString())
        assertEquals(listOf("A", "B"), pm.loadProfiles().map { it.name })
    }

    // job 3: Capture lists other apps on the HDMI display as fractions of it
    @Test fun captureFillsRowsFromDesktopDisplay() {
        // On this 2000×1000 display, maps at Rect(0,0,1000,1000) gives x 0, width 0.5, height 1,
        // shown as "50% wide · 100% tall · left".
        val hdmi = display("HDMI 1", 2000, 1000)
        val s = service()
        // A window on display 0 must not appear in the capture.
        shadowOf(s).setWindowsOnDisplay(0, listOf(win("com.other.app", 0, Rect(0, 0, 100, 100))))
        // Windows of this app, the launcher and system UI are filtered out, leaving only maps and
        // music in order.
        shadowOf(s).setWindowsOnDisplay(hdmi, listOf(
            win("com.google.android.apps.maps", hdmi, Rect(0, 0, 1000, 1000)),
            win(ctx.packageName, hdmi, Rect(0, 0, 10, 10)),
            win("com.sec.android.app.launcher", hdmi, Rect(0, 0, 10, 10)),
            win("com.android.systemui", hdmi, Rect(0, 0, 10, 10)),
            win("com.spotify.music", hdmi, Rect(1000, 0, 2000, 500))))
        val a = newDetail()
        a.findViewById<View>(R.id.btnCapture).performClick()
        // 600 ms of looper time lets any delayed capture work finish before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Music at Rect(1000,0,2000,500) gives x 0.5, width 0.5, height 0.5; x 0.5 falls in the
        // center band (see adapterRowRules).
        assertEquals(listOf("maps|🗺|50% wide · 100% tall · left", "music|🎵|50% wide · 50% tall · center"), rows(a))
        assertEquals("2 apps", a.findViewById<TextView>(R.id.tvAppCount).text.toString())
        a.findViewById<EditText>(R.id.etName).setText("Desk")
        a.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(listOf(AppConfig("com.google.android.apps.maps", 0f, 0f, 0.5f, 1f), AppConfig("com.spotify.music", 0.5f, 0f, 0.5f, 0.5f)),
            pm.loadProfiles().single().appConfigs)
    }

    // job 3 without the service: the enable toast, nothing captured
    @Test fun captureWithoutServiceToasts() {
        val a = newDetail()
        // No service was set up, so capture must toast and leave the list at "No apps".
        a.findViewById<View>(R.id.btnCapture).performClick()
        idle()
        assertEquals("Please enable Accessibility Service first", ShadowToast.getTextOfLatestToast())
        assertEquals("No apps", a.findViewById<TextView>(R.id.tvAppCount).text.toString())
    }

    // job 4: Edit → remove middle row, rename, new icon, Save
    @Test fun editKeepsRemainingAppsInOrder() {
        pm.saveProfiles(listOf(WorkspaceProfile("Work", "🏢").apply { appConfigs.addAll(listOf(cfg("com.a"), cfg("com.b"), cfg("com.c"))) }))
        val a = editDetail()
        // Child 1 is the middle row, com.b; removing it must leave com.a then com.c.
        a.findViewById<RecyclerView>(R.id.rvApps).getChildAt(1).findViewById<View>(R.id.btnRemoveApp).performClick()
        idle()
        assertEquals("2 apps", a.findViewById<TextView>(R.id.tvAppCount).text.toString())
        a.findViewById<EditText>(R.id.etName).setText("Office")
        // Item 8 of the icon list is 💼, as the assertion below expects.
        pickIcon(a, 8)
        a.findViewById<View>(R.id.btnSave).performClick()
        val p = pm.loadProfiles().single()
        assertEquals(Triple("Office", "💼", listOf("com.a", "com.c")), Triple(p.name, p.icon, p.appConfigs.map { it.packageName }))
        assertTrue(a.isFinishing)
    }

    // job 5: Delete → confirm → gone
    @Test fun deleteConfirmedRemovesWorkspace() {
        // editDetail opens the first card, Work, so confirming the delete leaves only Home.
        pm.saveProfiles(listOf(WorkspaceProfile("Work"), WorkspaceProfile("Home")))
        val a = editDetail()
        a.findViewById<View>(R.id.btnDelete).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Home"), pm.loadProfiles().map { it.name })
        assertTrue(a.isFinishing)
    }

    // job 15: a logged line shows; Hide hides; the next line shows it again
    @Test fun consoleShowsHidesAndReshows() {
        val a = newDetail()
        val console = a.findViewById<View>(R.id.layoutConsole)
        // An info line appears as "[T] first line", and the console shows it without any click.
        AppLogger.i("T", "first line")
        idle()
        assertTrue(a.findViewById<TextView>(R.id.tvConsole).text.contains("[T] first line"))
        // Hide sets the console gone; the next logged line, an error with its "!!! ERROR" prefix,
        // must make it visible again.
        a.findViewById<View>(R.id.btnHideConsole).performClick()
        assertEquals(View.GONE, console.visibility)
        AppLogger.e("T", "second")
        idle()
        assertEquals(View.VISIBLE, console.visibility)
        assertTrue(a.findViewById<TextView>(R.id.tvConsole).text.contains("!!! ERROR [T] second"))
    }

    // job 16: the move action on the app's window root with x/y; its result is returned
    @Test fun moveAppWindowPerformsMove() {
        val d = display("Desktop", 1000, 1000)
        val s = service()
        val done = mutableListOf<Pair<Int, Bundle?>>()
        // The node records each action id with its arguments and returns true only for
        // ACTION_MOVE_WINDOW, so a true result shows that action was the one used.
        val n = AccessibilityNodeInfo.obtain().also { shadowOf(it).setOnPerformActionListener { id, args -> done.add(id to args); id == ACTION_MOVE_WINDOW.id } }
        val w = win("com.app.x", d, Rect(0, 0, 10, 10), n)
        // An unrelated window comes first, so the service must match by package rather than take
        // the first window.
        shadowOf(s).setWindowsOnDisplay(d, listOf(win("com.app.y", d, Rect()), w))
        assertTrue(s.moveAppWindow("com.app.x", d, 120, 45))
        val (id, args) = done.last()
        assertEquals(Triple(ACTION_MOVE_WINDOW.id, 120, 45), Triple(id,
            args!!.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVE_WINDOW_X), args.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVE_WINDOW_Y)))
        // No window of that package on the display must give false.
        assertFalse(s.moveAppWindow("com.absent", d, 1, 1))
    }

    // AppConfigAdapter rows: side bounds, truncated percentages, icon precedence, name fallback
    @Test fun adapterRowRules() {
        // Expected cases: x 0.09 is left, 0.1 and 0.6 are center, 0.61 and 0.7 are right. Width
        // 0.339 and height 0.999 read 33% and 99%, truncated rather than rounded. For icons,
        // youtube beats music, camera beats gallery, music beats clock and clock beats gallery;
        // "notes" matches none and gets 📦. The name is the text after the last dot.
        val c = listOf(AppConfig("com.youtube.music", 0.09f, 0f, 0.339f, 0.999f), AppConfig("a.camera.gallery", 0.1f, 0f, 1f, 0.5f),
            AppConfig("a.music.clock", 0.6f, 0f, 0.5f, 0.5f), AppConfig("a.clock.gallery", 0.61f, 0f, 0.5f, 0.5f),
            AppConfig("a.gallery", 0.7f, 0f, 0.5f, 0.5f), AppConfig("notes", 0.7f, 0f, 0.5f, 0.5f))
        // The trailing lambda does nothing, since no row button is clicked in this test.
        val ad = AppConfigAdapter(c.toMutableList()) { }
        // Each row is created with a plain FrameLayout parent and bound directly, so no
        // RecyclerView or layout pass is involved.
        val r = c.indices.map { i -> ad.onCreateViewHolder(FrameLayout(ctx), 0).also { ad.onBindViewHolder(it, i) }.let { row(it.itemView) } }
        assertEquals(listOf("music|▶|33% wide · 99% tall · left", "gallery|📷|100% wide · 50% tall · center",
            "clock|🎵|50% wide · 50% tall · center", "gallery|⏰|50% wide · 50% tall · right",
            "gallery|🖼|50% wide · 50% tall · right", "notes|📦|50% wide · 50% tall · right"), r)
    }

    // captureCurrentLayout: only windows of the secondary display with most windows, else the requested one
    @Test fun captureChoosesBusiestSecondaryDisplay() {
        // hdmi holds one window and busy holds two, so busy wins although hdmi is requested. Its
        // windows are normalized against 2000×500: 1000×250 gives (0.5, 0.5) and 1000×500 gives
        // (0.5, 1).
        val hdmi = display("HDMI", 1000, 1000)
        val busy = display("Other", 2000, 500)
        val s = service()
        shadowOf(s).setWindowsOnDisplay(hdmi, listOf(win("com.a", hdmi, Rect(0, 0, 500, 500))))
        shadowOf(s).setWindowsOnDisplay(busy, listOf(win("com.b", busy, Rect(0, 0, 1000, 250)), win("com.c", busy, Rect(1000, 0, 2000, 500))))
        assertEquals(listOf(0.5f to 0.5f, 0.5f to 1f), s.captureCurrentLayout(hdmi).map { it.widthPercent to it.heightPercent })
        val lines = mutableListOf<String>()
        AppLogger.subscribe("t") { lines.add(it) }
        // With both secondary displays empty, the requested display is used; its window list is
        // empty and display 0 is not counted, so nothing is captured.
        shadowOf(s).setWindowsOnDisplay(hdmi, listOf()); shadowOf(s).setWindowsOnDisplay(busy, listOf())
        shadowOf(s).setWindowsOnDisplay(0, listOf(win("com.d", 0, Rect(0, 0, 5, 5))))
        assertTrue(s.captureCurrentLayout(hdmi).isEmpty())
        AppLogger.unsubscribe("t")
        // The last normalizing line names the requested display and its size, showing the fallback
        // was taken.
        assertTrue(lines.last { "Normalizing" in it }.contains("Display $hdmi (1000x1000)"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun cfg(p: String) = AppConfig(p, 0f, 0f, 0.5f, 1f)
    /**
     * Drains the looper after setup so the workspace cards exist before a click.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    private fun detail(i: Intent) = Robolectric.buildActivity(WorkspaceDetailActivity::class.java, i).setup().get().also { idle() }
    /**
     * The add button's intent carries no profile id, so the detail screen opens for a new
     * workspace.
     */
    private fun newDetail() = main().let { it.findViewById<View>(R.id.fabAdd).performClick(); detail(shadowOf(it).nextStartedActivity) }
    /**
     * Opens the detail screen for the first stored workspace through its card's edit button.
     */
    private fun editDetail() = main().let {
        it.findViewById<RecyclerView>(R.id.rvWorkspaces).getChildAt(0).findViewById<View>(R.id.btnEdit).performClick()
        detail(shadowOf(it).nextStartedActivity)
    }
    /**
     * Clicks list item i in the AlertDialog the icon picker shows, with idles so the dialog exists
     * and the choice is applied.
     */
    private fun pickIcon(a: WorkspaceDetailActivity, i: Int) {
        a.findViewById<View>(R.id.btnIconPicker).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, i.toLong())
        idle()
    }
    private fun row(v: View) = listOf(R.id.tvAppName, R.id.tvAppIcon, R.id.tvAppLayout).joinToString("|") { v.findViewById<TextView>(it).text }
    private fun rows(a: WorkspaceDetailActivity) = a.findViewById<RecyclerView>(R.id.rvApps).let { rv -> (0 until rv.childCount).map { row(rv.getChildAt(it)) } }
    /**
     * Robolectric creates the service without connecting it; onServiceConnected is protected, so
     * it is called by reflection.
     */
    private fun service() = Robolectric.setupService(WindowTrackerService::class.java).also { ReflectionHelpers.callInstanceMethod<Any>(it, "onServiceConnected") }
    private fun display(name: String, w: Int, h: Int): Int {
        // The qualifier string only sets the new display's dp size; its name and real pixel size
        // are set right after.
        val id = ShadowDisplayManager.addDisplay("w${w}dp-h${h}dp")
        shadowOf((ctx.getSystemService(DisplayManager::class.java)).getDisplay(id)).apply { setName(name); setRealWidth(w); setRealHeight(h) }
        return id
    }
    /**
     * The window's root node reports pkg, with the given screen bounds and display id; passing a
     * node lets a test watch actions performed on it.
     */
    private fun win(pkg: String, d: Int, r: Rect, n: AccessibilityNodeInfo = AccessibilityNodeInfo.obtain()) = AccessibilityWindowInfo.obtain().also { w ->
        shadowOf(w).apply { setRoot(n.apply { packageName = pkg }); setBoundsInScreen(r); setDisplayId(d) }
    }
}
