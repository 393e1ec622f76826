/*
 * Holds the item list for one feed type and kind, mirrors it in an atomic reference for snapshot
 * reads, and persists changes through the feed DAO on the IO dispatcher. The replace, add and
 * remove paths each check requirePersistable on the affected items, store the new list, tell
 * accepting listeners when the kind is 0, and then save. Items newly added are removed from any
 * parent feeds given to setParents.
 */
package actions

import dralalio.launcher.core.Launcher
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class Feed(
    host: FeedHost,
    launcher: Launcher,
    type: Int,
    kind: Int,
    items: List<ListItem> = emptyList()
) : BaseFeed(host, launcher, type, kind), Iterable<ListItem>, EditableItemList {
    var items: List<ListItem> = items
        private set
    private var parents: List<Feed>? = null
    /**
     * Written together with items in storeItems, so getSnapshot and the items property hold the
     * same list.
     */
    private val itemsRef = AtomicReference<List<ListItem>>(items)

    init {
        // Feeds of the default kind register themselves with the host
        if (kind == 0) {
            host.register(this)
        }
    }

    override fun replaceItems(newItems: List<ListItem>) {
        val oldItems = items
        // Example: old [A,B] and new [B,C,C] give the list [B,C], added [C] and removed [A].
        val newItemList = newItems.distinct()

        newItemList.forEach(ListItem::requirePersistable)
        storeItems(newItemList)

        if (feedKind == 0) {
            val addedItems = newItemList.minus(oldItems)
            val removedItems = oldItems.minus(newItemList)

            listenerRegistry.listeners.forEach { listener ->
                if (listener.accepts(feedType)) {
                    listener.onItemsChanged(feedType, oldItems, newItemList, addedItems, removedItems)
                }
            }

            // Parents hear of additions only for kind 0 here, while addItems tells them for any
            // kind.
            notifyParents(addedItems)
        }

        save()
    }

    override fun addItems(addedItems: List<ListItem>) {
        val oldItems = items
        // Items already present are dropped, so adding [B,C] to [A,B] appends only C, and an empty
        // result skips listeners and save.
        val newItems = addedItems.filterNot(oldItems::contains).distinct()

        if (newItems.isEmpty()) {
            return
        }

        newItems.forEach(ListItem::requirePersistable)
        storeItems(oldItems + newItems)

        if (feedKind == 0) {
            newItems.forEach { item ->
                listenerRegistry.listeners.forEach { listener ->
                    if (listener.accepts(feedType)) {
                        listener.onItemAdded(feedType, item)
                    }
                }
            }
        }

        notifyParents(newItems)

        save()
    }

    override fun onItemsRemoved(removedItems: List<ListItem>) {
        // Called by child feeds through notifyParents, so these removals reach listeners.
        removeItems(removedItems, true)
    }

    override fun hasItems() = items.isNotEmpty()

    open fun shouldSave() = true

    fun indexOfItem(item: ListItem) = items.indexOf(item)

    fun containsItem(item: ListItem) = items.contains(item)

    /**
     * Stores the list as given, with no distinct, persistable check, listeners or save.
     */
    fun assignItems(newItems: List<ListItem>) {
        storeItems(newItems)
    }

    override fun hashCode() = feedType

    /**
     * Equality and hash use only feedType, so feeds that differ only in kind compare equal.
     */
    override fun equals(other: Any?) = other is Feed && other.feedType == feedType

    fun getSnapshot() = itemsRef.get() ?: emptyList()

    override fun iterator() = items.iterator()

    fun setParents(parents: List<Feed>) {
        this.parents = parents
    }

    override fun toString(): String {
        val type = when (feedKind) {
            0 -> when (feedType) {
                1 -> "Media"
                2 -> "Imported"
                FeedHost.FAVORITES -> "Favorites"
                5 -> "Home widget"
                6 -> "Most used"
                7 -> "Most used blacklist"
                9 -> "Blacklist"
                else -> "DefaultFeed($feedType)"
            }
            1 -> "ActionFeed($feedType)"
            2 -> "ContextualFeed($feedType)"
            else -> "Feed($feedKind|$feedType)"
        }

        return "$type: $items"
    }

    private fun save() {
        if (shouldSave()) {
            // Captures the current list before launching, so later changes don't alter what this
            // write stores.
            val items = items

            reconState.launch(Dispatchers.IO) {
                try {
                    // A duplicate makes require throw before the DAO call, and the error is
                    // reported instead of written.
                    require(items.distinct().size == items.size)
                    reconState.database.feedDao.updateFeed(feedType, feedKind, items)
                } catch (e: Exception) {
                    ErrorLog.report(e)
                }
            }
        }
    }

    private fun storeItems(newItems: List<ListItem>) {
        items = newItems
        itemsRef.set(newItems)
    }

    private fun notifyParents(addedItems: List<ListItem>) {
        parents?.forEach { feed ->
            feed.onItemsRemoved(addedItems)
        }
    }

    private fun removeItems(removedItems: List<ListItem>, notify: Boolean) {
        val oldItems = items
        // An empty feed or no matching items returns early without saving.
        if (oldItems.isEmpty()) {
            return
        }

        // Keeps the feed's own order and takes only items actually present.
        val exist = oldItems.filter(removedItems::contains)
        if (exist.isEmpty()) {
            return
        }

        exist.forEach(ListItem::requirePersistable)
        storeItems(oldItems.filterNot(exist::contains))

        if (notify && feedKind == 0) {
            exist.forEach { item ->
                listenerRegistry.listeners.forEach { listener ->
                    if (listener.accepts(feedType)) {
                        listener.onItemRemoved(feedType, item)
                    }
                }
            }
        }

        save()
    }

    /**
     * Same removal and save, but no listener calls.
     */
    fun removeItemsSilently(items: List<ListItem>) {
        removeItems(items, false)
    }
}
