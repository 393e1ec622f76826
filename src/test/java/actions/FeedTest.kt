/*
 * Checks feed storage. Listeners see changes to the favorites feed, items are deduplicated and
 * taken out of parent feeds, and a new LauncherHost reads the saved feeds back. It also covers
 * AddActionsItem, which replaces a feed's items and places its own item on the selected grid, and
 * which items it accepts.
 */
package actions

import android.content.Intent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.sesame.IntentTarget
import dralalio.launcher.shortcut.ShortcutPinnedEvent
import dralalio.launcher.shortcut.ShortcutRecord
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: LauncherHost
    private val calls = ArrayList<String>()

    @Before
    fun installApps() {
        listOf("a", "b", "c").forEach { installApp("com.$it", it) }
        host = LauncherHost.get(app)
        // The listener accepts only the favorites type, so changes to feed 9 are not recorded.
        host.feeds.listeners.add(object : FeedHost.Listener {
            override fun accepts(type: Int) = type == FeedHost.FAVORITES
            override fun onItemsChanged(type: Int, oldItems: List<ListItem>, newItems: List<ListItem>, added: List<ListItem>, removed: List<ListItem>) {
                calls.add("changed $newItems $added $removed")
            }
            override fun onItemAdded(type: Int, item: ListItem) {
                calls.add("added $item")
            }
            override fun onItemRemoved(type: Int, item: ListItem) {
                calls.add("removed $item")
            }
        })
    }

    private fun app(name: String) = host.apps.first { it.label == name }

    /**
     * Joins every child job of the host's scope, so pending work finishes before a second host
     * reads storage.
     */
    private fun awaitSaves() = runBlocking { host.coroutineContext[Job]!!.children.toList().forEach { it.join() } }

    @Test
    fun feedChangesAreToldSavedAndReadBack() {
        val feed = host.feeds.getFeed(FeedHost.FAVORITES)
        val parent = host.feeds.getFeed(9).apply { replaceItems(listOf(app("c"))) }
        feed.setParents(listOf(parent))

        // Trace: replacing with a, b, a keeps a, b and reports one change. Adding b, c, c reports
        // only c, since b is already present and c is repeated. The silent removal of a reports
        // nothing.
        feed.replaceItems(listOf(app("a"), app("b"), app("a")))
        feed.addItems(listOf(app("b"), app("c"), app("c")))
        feed.removeItemsSilently(listOf(app("a")))
        assertEquals(listOf("changed [a, b] [a, b] []", "added c"), calls)
        assertEquals(listOf(app("b"), app("c")), feed.items)
        // The parent held only c, which left it once c was added here.
        assertFalse(parent.hasItems())

        awaitSaves()
        // The host is built directly instead of through get, so the read comes from what was
        // saved.
        val restarted = LauncherHost(app)
        assertEquals(listOf("b", "c"), restarted.feeds.getFeed(FeedHost.FAVORITES).items.map { it.label })
    }

    @Test(expected = IllegalStateException::class)
    fun anItemWithoutComponentCannotBePersisted() {
        // An intent with only an action names no component, so asking for it to be persistable
        // throws IllegalStateException.
        IntentTarget(host, Intent("com.example.NOWHERE")).requirePersistable()
    }

    @Test
    fun addActionsReplacesTheFeedAndPlacesTheItem() {
        val feed = host.feeds.getFeed(FeedHost.FAVORITES)
        // With grid 2 selected, setItems replaces the feed with b and puts a on grid 2. The grid
        // entry is keyed by a's own bounds object.
        host.gridState.selectedGridLauncher = 2
        AddActionsItem(host, app("a"), feed).setItems(listOf(app("b")))
        assertEquals(listOf(app("b")), feed.items)
        assertTrue(host.modelWriter.grid(2).items.single().entry.key === app("a").bounds)

        val nowhere = IntentTarget(host, Intent("com.example.NOWHERE"))
        val unplaceable = AddActionsItem(host, nowhere, feed)
        // A target without a component offers no actions, and setItems does not place it, so grid
        // 2 keeps its single entry.
        assertEquals(0, unplaceable.createActions().size)
        unplaceable.setItems(listOf(app("c")))
        assertEquals(1, host.modelWriter.grid(2).items.size)
    }

    @Test
    fun addActionsRefusesTheItemItselfAndPinnedShortcuts() {
        val item = AddActionsItem(host, app("a"), host.feeds.getFeed(FeedHost.FAVORITES))
        fun shortcut(flags: Int) = ShortcutPinnedEvent(host, ShortcutRecord(1, "app://x", "com.b", "com.b.Main", 0, "x", flags, 0, 0, 0, 0))
        // The item refuses itself and any pinned shortcut, accepts an unpinned shortcut or another
        // app, and offers one action.
        assertFalse(item.acceptsItem(app("a")))
        assertFalse(item.acceptsItem(shortcut(ShortcutRecord.FLAG_PINNED)))
        assertTrue(item.acceptsItem(shortcut(0)) && item.acceptsItem(app("b")))
        assertEquals(1, item.createActions().size)
    }
}
