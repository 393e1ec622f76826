/*
 * Gathers the launcher's list plumbing: view holders, the controller that binds a ListItem to a
 * row and forwards its taps, the shortcut row built from a stored record, and the bookkeeping of
 * attached, visible, unbound and selected items. ItemChildren rebuilds controllers from fresh
 * data, reloading a shortcut by its stored id. BaseItem holds an item's list, spans and created
 * actions, and applyAddActions replaces the actions only when creation yields some.
 */
package actions

import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig
import dralalio.launcher.shortcut.ShortcutPinnedEvent
import dralalio.launcher.shortcut.ShortcutRecord

class TouchEvents {
    open class TouchEvent(val itemView: View)
}

open class RecyclerHolder(itemView: View) : TouchEvents.TouchEvent(itemView) {
    /** A row with one view for system items and one for the user's. */
    class TouchBoundsHolder(itemView: View, private val systemView: View, private val userView: View) : RecyclerHolder(itemView) {
        fun systemView(): View = systemView

        fun userView(): View = userView
    }
}

typealias Holder = RecyclerHolder

typealias ItemViewHolder = RecyclerHolder

fun interface ItemRenderer {
    fun render(item: ListItem, holder: ItemViewHolder)
}

interface ItemOverlay

/**
 * toString gives the name, so the key prints as its name wherever a string is built from it.
 */
class ItemKey(val name: String) {
    override fun toString(): String = name
}

object ItemType {
    const val DEFAULT = 0
    const val ADD_ACTIONS = 7
}

interface ItemHost {
    interface Listener {
        fun onItemHostChanged(itemHost: ItemHost) {}

        fun onAttach(item: ItemHost?) {}
    }
}

/** A row of a list that shows one [ListItem] and acts on its clicks. */
open class ItemController(
    host: LauncherHost,
    val layoutId: Int,
    private val item: ListItem,
    val id: Long = item.bounds.id.toLong(),
    val scrollbarConfig: ScrollbarConfig = ScrollbarConfig.defaultConfig()
) : HomeItem(host, layoutId, id) {

    fun item(): ListItem = item

    fun host(): LauncherHost = host

    override fun getScrollbar(): ScrollbarConfig = scrollbarConfig

    override fun onBind(holder: TouchEvents.TouchEvent) {
        // Holders of any other type are not bound at all: they get no dimming and no click
        // listener.
        if (holder !is RecyclerHolder) return
        updateVisibility(holder)
        // The listener is set again on each bind, replacing the one left by the row's previous
        // item.
        holder.itemView.setOnClickListener { onClick(holder, it) }
    }

    /** Dims the row of a disabled item. */
    open fun updateVisibility(holder: RecyclerHolder) {
        // For example, isEnabled false gives alpha 0.5, and true gives 1.
        holder.itemView.alpha = if (isEnabled()) 1f else 0.5f
    }

    open fun onClick(holder: RecyclerHolder, view: View) {
        handleClick(holder, view)
    }

    /** Called when one of the row's views is attached to an action. */
    open fun onAttach(viewHolder: RecyclerHolder, view: View) {
    }
}

/** A shortcut of an app, listed at [index] in the app's actions panel. */
class ShortcutItem(host: LauncherHost, val definition: ShortcutRecord, index: Int) :
    ItemController(host, 0, ShortcutPinnedEvent(host, definition), index.toLong()) {

    /**
     * Returns the ShortcutPinnedEvent built from definition; the row id is the index the shortcut
     * was given.
     */
    fun getItem(): ListItem = item()
}

object ActionDispatcher {
    /** Opens what the item launches. */
    fun dispatch(host: LauncherHost, view: View, item: ListItem) {
        // Items that give no launch intent are ignored.
        val intent = item.launchIntent() ?: return
        // The activity is started from the tapped view's context.
        view.context.startActivity(intent)
    }
}

class ParentRoot {
    /**
     * Starts at 0 and changes only through setPosition.
     */
    var scrollPosition = 0
        private set

    fun setPosition(pos: Int) {
        scrollPosition = pos
    }
}

class GridState {
    var selectedGridLauncher = 0
}

/** What the launcher's lists know of items: attached, visible, unbound and selected ones. */
class ItemManager {
    private val attached = HashSet<AbstractLauncherItem>()
    private val visible = HashSet<AbstractLauncherItem>()
    val unbound = HashSet<HomeItem>()
    val selection = ArrayList<Int>()
    var rootVisible = true

    fun attach(item: AbstractLauncherItem, isAttached: Boolean) {
        // Adding an item twice, or removing one that is absent, has no further effect, since a set
        // holds each item once.
        if (isAttached) attached.add(item) else attached.remove(item)
    }

    fun setVisible(item: AbstractLauncherItem, isVisible: Boolean) {
        if (isVisible) visible.add(item) else visible.remove(item)
    }

    fun isAttach(item: AbstractLauncherItem): Boolean = item in attached

    fun isVisible(item: AbstractLauncherItem): Boolean = item in visible

    fun isVisibleRoot(): Boolean = rootVisible

    fun markUnbound(items: List<HomeItem>, isUnbound: Boolean) {
        // The unbound set follows the same rule: true adds the items, false removes them.
        if (isUnbound) unbound.addAll(items) else unbound.removeAll(items.toSet())
    }

    fun removeSelectionAt(index: Int) {
        selection.remove(index)
    }
}

class ItemRegistry : ArrayList<AbstractLauncherItem>() {
    fun addItem(item: AbstractLauncherItem) {
        add(item)
    }

    /** Drops the item; with [keepBound] false it is unbound as well. */
    fun remove(item: AbstractLauncherItem, keepBound: Boolean) {
        remove(item)
        if (!keepBound) item.unbind()
    }
}

/** The listeners of the launcher's item host. */
class Dispatcher {
    /**
     * This is a list, not a set: adding a listener twice keeps two entries, and remove drops only
     * one of them.
     */
    val listeners = ArrayList<ItemHost.Listener>()

    fun addListener(listener: ItemHost.Listener) {
        listeners.add(listener)
    }

    fun remove(listener: ItemHost.Listener) {
        listeners.remove(listener)
    }
}

/** Makes fresh controllers for ones whose data changed; a shortcut's is made from its stored row. */
class ItemChildren {
    fun getDecorations(host: LauncherHost, controller: ItemController): HomeItem =
        if (controller is ShortcutItem) {
            // The shortcut is read again by its stored id, and the old definition is kept when the
            // store has no row for it. The index carries over through the controller id.
            ShortcutItem(host, host.dao.getShortcutById(controller.definition.id) ?: controller.definition, controller.id.toInt())
        } else {
            // Other controllers are copied with the same layout, item, id and scrollbar.
            ItemController(host, controller.layoutId, controller.item(), controller.id, controller.scrollbarConfig)
        }
}

abstract class BaseItem(protected val host: LauncherHost, val type: Int, items: List<ListItem>, val editable: Boolean) {
    /**
     * A spans-only item: default type, no items, not editable.
     */
    constructor(host: LauncherHost, spans: Array<Int>) : this(host, ItemType.DEFAULT, emptyList(), false) {
        this.spans = spans
    }

    var spans: Array<Int> = emptyArray()
        private set
    var itemList: List<ListItem> = items
        private set
    var actions: Array<HomeItem> = emptyArray()
        private set
    var isEnabled = true

    val gridState: GridState
        get() = host.gridState

    open fun setItems(items: List<ListItem>) {
        itemList = items
    }

    /** Makes the item's actions; fails when there are none. */
    open fun applyAddActions(): Boolean {
        val created = createActions()
        // An empty result leaves the previous actions in place and reports false.
        if (created.isEmpty()) return false
        actions = created
        return true
    }

    /**
     * ActionsPanel filters the favourites with this check, so by default every favourite passes.
     */
    open fun acceptsItem(item: ListItem?): Boolean = item != null

    /**
     * With this default, no actions are made and applyAddActions returns false.
     */
    open fun createActions(): Array<HomeItem> = emptyArray()
}
