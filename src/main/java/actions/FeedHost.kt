/*
 * Keeps the hub's feeds by type, builds a feed from the stored keys when none is registered for a
 * type, and removes an item from all registered feeds at once. Each feed gets its own save scope,
 * whose writes run one at a time on the IO pool. Types map to feeds one to one: registering a
 * second feed of a type replaces the first.
 */
package actions

import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherDatabase
import dralalio.launcher.core.LauncherHost
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The hub's feeds: made on first use with the items stored for them, and their listeners. */
class FeedHost(private val launcher: LauncherHost) {
    interface Listener {
        fun accepts(type: Int): Boolean

        fun onItemsChanged(type: Int, oldItems: List<ListItem>, newItems: List<ListItem>, added: List<ListItem>, removed: List<ListItem>)

        fun onItemAdded(type: Int, item: ListItem)

        fun onItemRemoved(type: Int, item: ListItem)
    }

    companion object {
        const val FAVORITES = 4
    }

    val listeners = ArrayList<Listener>()
    /**
     * Insertion-ordered, so removeEverywhere visits feeds in the order their types were first
     * registered.
     */
    private val feeds = LinkedHashMap<Int, Feed>()

    fun register(feed: Feed) {
        feeds[feed.feedType] = feed
    }

    /** The feed of [type], read back from the database the first time it is asked for. */
    fun getFeed(type: Int): Feed = feeds[type] ?: Feed(this, launcher, type, 0, loadItems(type))

    /** Takes [item] off every feed. */
    fun removeEverywhere(item: ListItem) {
        // Works on a snapshot of the feeds, so a feed's removal handling can register feeds
        // without disturbing the loop.
        feeds.values.toList().forEach { it.onItemsRemoved(listOf(item)) }
    }

    private fun loadItems(type: Int): List<ListItem> {
        val apps = launcher.apps
        // Stored keys with no matching entry in launcher.apps are dropped, and the rest keep their
        // stored order. For example, keys A, B and C with no app for B give the apps for A and C.
        return launcher.database.feedDao.loadFeed(type, 0).mapNotNull { key -> apps.find { it.componentKey == key } }
    }
}

/**
 * The scope a feed saves in: its saves run one at a time, in the order they were made, so the
 * last change is the one stored.
 */
class FeedSaves(private val launcher: LauncherHost) : CoroutineScope by launcher {
    /**
     * A one-at-a-time view of the IO pool. Each FeedSaves has its own, so writes are ordered
     * within one feed but not across feeds.
     */
    private val writer = Dispatchers.IO.limitedParallelism(1)

    val database: LauncherDatabase
        get() = launcher.database

    /** Launches [block] in [context], queued behind the saves launched before it. */
    fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        launcher.launch(context + writer, block = block)
}

/** What every feed has: its type and kind, who listens, and the scope its saves run in. */
abstract class BaseFeed(host: FeedHost, launcher: Launcher, type: Int, kind: Int) {
    val feedType = type
    val feedKind = kind
    protected val listenerRegistry: FeedHost = host
    /**
     * Made per feed, which gives each feed its own serial writer.
     */
    protected val reconState = FeedSaves(launcher)
}

interface EditableItemList {
    fun replaceItems(newItems: List<ListItem>)

    fun addItems(addedItems: List<ListItem>)

    fun onItemsRemoved(removedItems: List<ListItem>)

    fun hasItems(): Boolean
}
