/*
 * Tests the home-screen widget area and its tiles: showing a bound widget, sizing its host view
 * from the tile's resize percent, minimum width and mode, saving size and flags, and removing a
 * widget after confirmation. Setup binds widget 7 in the shadow AppWidgetManager and stores it in
 * the area before the activity starts, so the home screen has exactly one tile. sizedWidth
 * reconfigures that tile on each call, sizes it against a root 1000 pixels wide, and reads back
 * the width and gravity set on a fresh host view.
 */
package dralalio.launcher.widget

import android.app.AlertDialog
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.SwitchCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WidgetTileTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * sizedWidth writes minResizeWidth into this same object on every call.
     */
    private val info = AppWidgetProviderInfo().apply {
        provider = ComponentName("com.w", "com.w.Clock")
        minResizeHeight = 100
    }
    private lateinit var area: WidgetArea
    private lateinit var activity: HomeActivity

    @Before
    fun showWidget() {
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, info)
        area = LauncherHost.get(app).homeScreen.widgets
        area.setWidget(WidgetItem(7, 0, 0, 4, 50, 120, 0, 0, "com.w", "com.w.Clock"))
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search for the first AppWidgetHostView at or under a view; null if there is
     * none.
     */
    private fun View.hostView(): AppWidgetHostView? =
        this as? AppWidgetHostView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).hostView() } }

    private fun sizedWidth(percent: Int, mode: Int, minResizeWidth: Int, gravity: Int = Gravity.CENTER_HORIZONTAL): Int {
        val tile = area.tiles.single()
        tile.applyProviderInfo(info.apply { this.minResizeWidth = minResizeWidth })
        tile.updateResizePercent(percent)
        tile.tileMode = mode
        // The root is laid out at 1000 by 100 so that it has a non-zero width to size against.
        val root = FrameLayout(app).apply {
            layoutParams = ViewGroup.MarginLayoutParams(1000, 100)
            layout(0, 0, 1000, 100)
        }
        val hostView = AppWidgetHostView(app)
        tile.updateWidgetSize(root, hostView, true)
        val params = hostView.layoutParams as FrameLayout.LayoutParams
        assertEquals(gravity, params.gravity)
        return params.width
    }

    @Test
    fun theHomeScreenShowsTheWidgetSized() {
        val hostView = activity.window.decorView.hostView()!!
        assertTrue(area.hasWidgets())
        assertTrue((hostView.layoutParams as FrameLayout.LayoutParams).width > 0)
    }

    @Test
    fun sizeFollowsPercentMinimumAndMode() {
        // Mode 0 with a 600 minimum gives 600, where 50% of the root would be 500. Mode 1 at 20%
        // gives 200, which is above its 100 minimum.
        assertEquals(600, sizedWidth(50, 0, 600))
        assertEquals(200, sizedWidth(20, 1, 100))
        area.tiles.single().setStartAligned(true)
        // Start alignment switches the gravity to START.
        sizedWidth(20, 1, 100, Gravity.START)
        try {
            // Mode 2 has no case, so sizing throws SwitchCaseException.
            sizedWidth(20, 2, 100)
            throw AssertionError("Mode 2 was accepted")
        } catch (expected: SwitchCaseException) {
        }
    }

    @Test
    fun aRootOfZeroWidthIsReportedAndChangesNothing() {
        val hostView = AppWidgetHostView(app)
        // A View that was never laid out has width 0, so sizing logs the error and leaves the host
        // view without layout params.
        area.tiles.single().updateWidgetSize(View(app), hostView, true)
        assertNull(hostView.layoutParams)
        assertEquals("Root view width is zero. Aborting updating widget size", ShadowLog.getLogsForTag("Launcher").single().throwable.message)
    }

    @Test
    fun sizeAndFlagsAreSaved() {
        val tile = area.tiles.single()
        tile.setFlag(0x4, true)
        tile.updateResizePercent(30)
        tile.updateDefaultHeight(150)
        tile.saveSize()
        tile.saveFlags()
        val row = area.getWidgets().single()!!
        // Height is stored in dp: 150 pixels divided by the display density truncated to an int.
        assertEquals(150 / app.resources.displayMetrics.density.toInt(), row.heightDp)
        assertEquals(30, row.resizePercent)
        assertEquals(0x4, row.flags)
    }

    @Test
    fun droppingRemovesTheWidgetOnceConfirmed() {
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(8, info)
        area.setWidget(WidgetItem(8, 0, 1, 4, 50, 120, 0, 0, "com.w", "com.w.Clock"))
        // Dropping only asks for confirmation, so both tiles remain until the dialog's positive
        // button is clicked.
        area.tiles.last().onDrop(LauncherHost.get(app))
        assertEquals(2, area.tiles.size)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming removes widget 8 from both the tiles and the stored widget list.
        assertEquals(listOf(7), area.tiles.map { it.widgetId })
        assertEquals(listOf(7), area.getWidgets().map { it!!.widgetId })
        area.tiles.single().onDrop(LauncherHost.get(app))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(area.hasWidgets())
        // Removing the last widget leaves no host view anywhere in the window.
        assertNull(activity.window.decorView.hostView())
    }
}
