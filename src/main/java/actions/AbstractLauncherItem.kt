/*
 * Holds shared state and default behaviour for an item run through a LauncherHost: a bound flag,
 * sub-items, decorations and an optional parent item. register adds the item to the host registry
 * and dispatcher, and unregister removes it from both. reload re-adds the item to the host, then
 * marks its sub-items unbound. Attachment and visibility are asked of the item manager on every
 * read rather than stored.
 */
package actions

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollDecoration
import java.util.ArrayList
import java.util.Objects

/**
 * Base class for items shown by the launcher host.
 */
abstract class AbstractLauncherItem protected constructor(host: LauncherHost, val key: ItemKey, spans: Array<Int>, private val parentItem: AbstractLauncherItem?) : ItemHost.Listener, BaseItem(host, spans) {

    protected val itemManager: ItemManager = host.getItemManager()
    protected val appContext: Context
        get() = host.getContext()

    protected var isBound = false
        private set
    private var holder: Holder? = null
    open val isSelected: Boolean = false
    open val itemOverlay: ItemOverlay? = null
    var mSubItems: MutableList<HomeItem> = ArrayList(0)
        protected set
    var decorations : List<ScrollDecoration.ScrollDecorationListener> = Lists.emptyList()
        protected set

    open fun onItemViewAttached(itemView: View) { }

    open fun onViewDetached(itemView: View) { }

    open fun canDrag() : Boolean {
        return false
    }

    protected open fun canRemove() : Boolean {
        return false
    }

    open fun canDropAt(position: Int, otherPosition: Int) : Boolean {
        return false
    }

    open fun isInteractive() : Boolean {
        return true
    }

    override fun onItemHostChanged(itemHost: ItemHost) { }

    open fun register() {
        host.getRegistry().addItem(this)
        host.getDispatcher().addListener(this)
    }

    protected fun addToParent() {
        // When the manager does not report this item as attached, reload only adds it to the item
        // store and marks its sub-items unbound.
        if (!isAttachedToManager) {
            return
        }
        host.getControllers().add(this)
    }

    open fun reload() {
        addToParent()
        host.getItemStore().add(this)
        itemManager.markUnbound(mSubItems, true)
    }

    open fun unregister() {
        // The dispatcher listener that register added is dropped along with the registry entry.
        host.getDispatcher().remove(this)
        host.getRegistry().remove(this, false)
    }

    open fun onViewLongClick(itemView: View) : Boolean {
        return false
    }

    fun bind() {
        isBound = true
    }

    open fun unbind() {
        isBound = false
    }

    protected fun getSubItems(): MutableList<HomeItem> = mSubItems

    // Swaps each controller whose data is in the given list for a freshly created item
    fun replaceChildrenFor(data: List<ItemData>) {
        // Attachment is read once before the loop and that single answer decides removeSelectionAt
        // for every replaced index.
        val attached = isAttachedToManager
        mSubItems.forEachIndexed { index, it ->
            if (it is ItemController) {
                // Entries that are not ItemController stay as they are. Matching goes through
                // contains, so it depends on the equality of itemData.
                if (data.contains((it as ShortcutItem).getItem().itemData)) {
                    // Setting by index during forEachIndexed keeps the list size unchanged, so the
                    // loop still visits every original position.
                    mSubItems[index] = host.getChildren().getDecorations(host, it)
                    if (attached) {
                        itemManager.removeSelectionAt(index)
                    }
                }
            }
        }
    }

    val isAttachedToManager : Boolean
        get() = itemManager.isAttach(this)
    open val isVisibleInParent : Boolean
        get() {
            // With a parent, visibility is the manager's answer for that parent. Without one, it
            // falls back to the root visibility.
            return parentItem?.let {
                itemManager.isVisible(it)
            } ?: itemManager.isVisibleRoot()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AbstractLauncherItem) return false

        // Keys are compared by reference, so two items with equal but distinct key objects are not
        // equal. hashCode hashes the same key, so equal items hash alike.
        return key === other.key
    }

    override fun hashCode(): Int {
        return Objects.hash(key)
    }

    override fun toString(): String {
        return "HgT4yRizR+0/fg: $key"
    }

    open fun getHolder(): Holder? = holder
}
