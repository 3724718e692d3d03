/*
 * Tests the main screen's workspace list, launching, and pinned shortcuts. Profiles are saved
 * through ProfileManager before the activity is built, so they are loaded on start. Apps count as
 * installed once a launcher activity is registered with the shadow package manager. Cards are
 * reached by forcing a measure and layout of the RecyclerView, and their buttons are clicked
 * directly. Launches are read back from the shadow activity's started intents and their options
 * bundles.
 */
package com.garderen.dexworkspace

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ShortcutManager
import android.graphics.Point
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test, so this still refers to that test's
     * application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startShowsCardsOrEmptyState() {
        // With nothing saved, the empty state shows; the second start below reads the two saved
        // profiles.
        val empty = start()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.layoutEmpty).visibility)
        save(WorkspaceProfile("Work", "🏢").apply { appConfigs.add(AppConfig("com.a", 0f, 0f, 1f, 1f)) },
            WorkspaceProfile("Play", "🎮").apply { repeat(3) { appConfigs.add(AppConfig("com.b$it", 0f, 0f, 1f, 1f)) } })
        val rv = start().findViewById<RecyclerView>(R.id.rvWorkspaces)
        assertEquals(View.VISIBLE, rv.visibility)
        // Each card joins icon, name and app count with spaces, e.g. "1 app" for one config and "3
        // apps" for three.
        assertEquals(listOf("🏢 Work 1 app", "🎮 Play 3 apps"), (0..1).map { card(rv, it) })
    }

    @Test
    fun launchStartsInstalledAppsInTheirBoundsAndSkipsMissingOnes() {
        // Only the editor gets a launcher entry, so com.missing.app must be skipped with a log
        // line rather than started.
        install("com.example.editor")
        save(WorkspaceProfile("Desk", null).apply {
            appConfigs.add(AppConfig("com.missing.app", 0f, 0f, 0.5f, 1f))
            appConfigs.add(AppConfig("com.example.editor", 0.5f, 0.25f, 0.5f, 0.75f))
        })
        val logs = mutableListOf<String>()
        AppLogger.subscribe("test") { logs.add(it) }
        val activity = start()
        clickCardButton(activity, R.id.btnLaunch)
        // Advances the looper clock a second so posted or delayed launch work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.example.editor", started.intent.component?.packageName)
        // Display 0's real size is what the stored fractions are scaled by.
        val size = Point().also { app.getSystemService(DisplayManager::class.java).getDisplay(0).getRealSize(it) }
        val bounds = started.options.getParcelable<Rect>("android:activity.launchBounds")
        // Expected bounds for the config (0.5, 0.25, 0.5, 0.75) on a W×H display: left W/2, top
        // H/4, right W/2+W/2, bottom H/4 plus 0.75H truncated by toInt.
        assertEquals(Rect(size.x / 2, size.y / 4, size.x / 2 + size.x / 2, size.y / 4 + (size.y * 0.75f).toInt()), bounds)
        // Nothing else was started; the missing app was skipped.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertTrue(logs.any { it.contains("App package not found: com.missing.app") })
        AppLogger.unsubscribe("test")
    }

    @Test
    fun pinnedShortcutLaunchesItsWorkspace() {
        install("com.example.editor")
        val profile = WorkspaceProfile("Pinned", null).apply { appConfigs.add(AppConfig("com.example.editor", 0f, 0f, 1f, 1f)) }
        save(profile)
        clickCardButton(start(), R.id.btnPin)
        // The card's pin button is expected to request exactly one pinned shortcut labelled with
        // the workspace name.
        val shortcut = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Pinned", shortcut.shortLabel)
        // Opening MainActivity with the shortcut's intent must launch the workspace's app without
        // any click.
        val activity = Robolectric.buildActivity(MainActivity::class.java, shortcut.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("com.example.editor", shadowOf(activity).nextStartedActivity.component?.packageName)
    }

    /**
     * Drains the main looper after setup so the card list is filled before a test reads it.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun save(vararg profiles: WorkspaceProfile) = ProfileManager(app).saveProfiles(profiles.toList())

    /**
     * Without an explicit measure and a fixed 1000×2000 layout, the RecyclerView creates no child
     * views here, and getChildAt returns null.
     */
    private fun layout(rv: RecyclerView) = rv.apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    /**
     * Gives card i's icon, name and app-count text as one string, e.g. "🏢 Work 1 app".
     */
    private fun card(rv: RecyclerView, i: Int): String = layout(rv).getChildAt(i).let { v ->
        listOf(R.id.tvIcon, R.id.tvName, R.id.tvApps).joinToString(" ") { v.findViewById<TextView>(it).text }
    }

    private fun clickCardButton(activity: MainActivity, id: Int) {
        layout(activity.findViewById(R.id.rvWorkspaces)).getChildAt(0).findViewById<View>(id).performClick()
    }

    /**
     * Registers both the component and a ResolveInfo for a MAIN/LAUNCHER intent limited to pkg, so
     * a launcher lookup for that package finds it.
     */
    private fun install(pkg: String) {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } }
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main"))
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info)
    }
}
