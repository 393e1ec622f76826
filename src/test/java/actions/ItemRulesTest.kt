/*
 * Checks rules of several list items. It covers how ItemController binds and keeps its state bits,
 * and how ShortcutSection registers, reloads and swaps children while keeping the selection. It
 * also covers how TouchBoundsSetting shows its views and handles its button, how
 * TouchBoundsTutorial nudges and explains, and how ListGridModel opens batches on insert.
 */
package actions

import android.os.Looper
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig
import dralalio.launcher.shortcut.ShortcutPinnedEvent
import dralalio.launcher.shortcut.ShortcutRecord
import dralalio.launcher.widget.WidgetItem
import dralalio.launcher.widget.WidgetTile
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ItemRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: LauncherHost
    private lateinit var appItem: ListItem

    @Before
    fun installApp() {
        installApp("com.a", "a")
        host = LauncherHost.get(app)
        appItem = host.apps.single()
    }

    private fun record(pkg: String, flags: Int) = ShortcutRecord(1, "app://x", pkg, "$pkg.Main", 0, "x", flags, 0, 0, 0, 0)

    private fun holder() = RecyclerHolder(View(app))

    @Test
    fun homeItemBindsWhenEnabledKeepsStateBitsAndOpensStoredShortcuts() {
        val controller = ItemController(host, 0, appItem)
        val holder = holder()
        // A disabled controller binds the view invisible with no click listener. Enabling it and
        // binding again shows the view and sets a listener.
        controller.setEnabled(false)
        controller.bindHolder(holder)
        assertEquals(View.INVISIBLE, holder.itemView.visibility)
        assertFalse(holder.itemView.hasOnClickListeners())
        controller.setEnabled(true)
        controller.bindHolder(holder)
        assertEquals(View.VISIBLE, holder.itemView.visibility)
        assertTrue(holder.itemView.hasOnClickListeners())

        // Trace: disabling clears bit 1, so 3 becomes 2. Enabling sets bit 1 again, and unchecking
        // clears bit 2, leaving 1.
        controller.state = 3
        controller.setEnabled(false)
        assertEquals(2, controller.state)
        controller.setEnabled(true)
        controller.setChecked(false)
        assertEquals(1, controller.state)
        controller.setScrollbar(ScrollbarConfig(1))
        // Applying a scrollbar config leaves the controller disabled.
        assertFalse(controller.isEnabled())

        assertTrue(ShortcutItem(host, record("com.s", ShortcutRecord.FLAG_PINNED), 0).handleClick(holder, null))
        assertEquals("app://x", shadowOf(app).nextStartedActivity.dataString)
        assertFalse(ItemController(host, 0, ShortcutPinnedEvent(host, record("com.s", 0))).handleClick(holder, null))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun launcherItemRegistersReloadsWhileAttachedAndSwapsChildren() {
        val first = ShortcutItem(host, record("com.s", 0), 0)
        val second = ShortcutItem(host, record("com.t", 0), 1)
        val section = ShortcutSection(host, appItem, listOf(first, second))
        val manager = host.itemManager
        // register adds the section to the registry and to the dispatcher's listeners. reload
        // while detached keeps it out of controllers and puts both children in the manager's
        // unbound set.
        section.register()
        assertTrue(section in host.registry && section in host.dispatcher.listeners)
        section.reload()
        assertFalse(section in host.controllers)
        assertTrue(manager.unbound.containsAll(listOf(first, second)))

        // With the section detached and positions 0 and 1 selected, swapping replaces the first
        // child with a new controller for the same data. The second child stays, and the selection
        // is untouched.
        manager.selection.addAll(listOf(0, 1))
        section.replaceChildrenFor(listOf(first.getItem().itemData))
        val swapped = section.mSubItems[0] as ItemController
        assertNotSame(first, swapped)
        assertEquals(first.getItem().itemData, swapped.item().itemData)
        assertSame(second, section.mSubItems[1])
        assertEquals(listOf(0, 1), manager.selection)

        // Once the section is attached, reload adds it to controllers, and a swap also drops index
        // 0 from the selection, leaving 1.
        manager.attach(section, true)
        section.reload()
        assertTrue(section in host.controllers)
        section.replaceChildrenFor(listOf(first.getItem().itemData))
        assertNotSame(swapped, section.mSubItems[0])
        assertEquals(listOf(1), manager.selection)

        // Sections over the same item but with different children are not equal.
        assertNotEquals(section, ShortcutSection(host, appItem, emptyList()))
    }

    @Test
    fun touchBoundsSettingShowsViewsOfSystemItemsAndDropsOnItsButton() {
        val widget = WidgetTile(host, WidgetItem(1, 0, 0, 1, 100, 100, 0, 0, "com.w", "com.w.W"))
        val button = View(app).apply { id = R.id.button_touch_bounds }
        // A widget tile shows both the system and the user view; a plain app hides both.
        for ((item, shown) in listOf(widget to View.VISIBLE, appItem to View.GONE)) {
            val holder = RecyclerHolder.TouchBoundsHolder(View(app), View(app), View(app))
            TouchBoundsSetting(host, item).updateVisibility(holder)
            assertEquals(listOf(shown, shown), listOf(holder.systemView().visibility, holder.userView().visibility))
        }

        // On a widget, the button opens a dialog with the remove-widget message.
        TouchBoundsSetting(host, widget).onClick(holder(), button)
        assertEquals(app.getString(R.string.dialog_remove_widget),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val feed = host.feeds.getFeed(FeedHost.FAVORITES).apply { replaceItems(listOf(appItem)) }
        // On an app, the button removes the app from favorites at once. The child jobs are joined
        // so their work ends before the test does.
        TouchBoundsSetting(host, appItem).onClick(holder(), button)
        assertFalse(feed.containsItem(appItem))
        runBlocking { host.coroutineContext[Job]!!.children.toList().forEach { it.join() } }
    }

    @Test
    fun tutorialNudgesOnTheButtonAndExplainsTapsInEditMode() {
        // Attached with the button, the tutorial shows the drag-handle hint. After one second, the
        // holder's offset of 40 is back to 0.
        val tutorial = TouchBoundsTutorial(host, 0, appItem, 1L, ScrollbarConfig.defaultConfig(), true)
        val holder = RecyclerHolder(View(app).apply { translationX = 40f })
        tutorial.onAttach(holder, View(app).apply { id = R.id.button_touch_bounds })
        assertEquals(app.getString(R.string.tutorial_drag_handle), ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, holder.itemView.translationX, 0f)

        // With any other view, in edit mode 0 or 1, it shows the tap explanation. The toast is
        // reset each round so every check sees a fresh toast.
        for (mode in 0..1) {
            ShadowToast.reset()
            host.editState.mode = mode
            tutorial.onAttach(holder, View(app))
            assertEquals(app.getString(R.string.edit_mode_tap_explanation), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun gridInsertsOpenTheBatchAndOrderTheEntries() {
        // insertItem(3, 2) opens 3..4. insertItems(5, 1) opens 5..5 and gives its two entries
        // orders 0 and 1. An empty list still opens 7..7 but adds nothing, leaving three entries.
        val grid = ListGridModel()
        grid.insertItem(3, 2, appItem)
        assertEquals(3..4, grid.openBatch)
        grid.insertItems(5, 1, listOf(appItem, ShortcutPinnedEvent(host, record("com.s", 0))))
        assertEquals(5..5, grid.openBatch)
        grid.insertItems(7, 1, emptyList())
        assertEquals(7..7, grid.openBatch)
        assertEquals(listOf(3 to 0, 5 to 0, 5 to 1), grid.items.map { it.entry.position to it.entry.order })
    }
}
