package actions

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig

/**
 * An item with a type, an id and state flags that can be bound to a view holder.
 */
abstract class HomeItem(protected val host: LauncherHost, type: Int, id: Long = Clock.now()) {
    protected val context: Context = host.context
    protected val parent: ParentRoot = host.parentRoot

    val itemId: Long
    /**
     * Items start enabled and unchecked.
     */
    open var state = STATE_ENABLED
    val itemType: Int
    open var titleRes = 0
        protected set

    open fun isEnabled(): Boolean {
        return (state and STATE_ENABLED) == STATE_ENABLED
    }

    open fun updateScrollbarPosition(pos: Int, alignment: Int) {
        parent.setPosition(pos)
    }

    open fun setEnabled(enabled: Boolean) {
        // Only the enabled bit changes, so the checked flag survives; for example, disabling state
        // 3 gives 2.
        state = if (enabled) state or STATE_ENABLED else state and STATE_ENABLED.inv()
    }

    /**
     * Sets or clears the checked flag.
     */
    fun setChecked(checked: Boolean) {
        state = if (checked) state or STATE_CHECKED else state and STATE_CHECKED.inv()
    }

    fun bindHolder(holder: TouchEvents.TouchEvent) {
        val shouldHide = !isEnabled()
        // Any visibility other than VISIBLE, including GONE, counts as hidden here.
        val hidden: Boolean = holder.itemView.visibility != View.VISIBLE
        if (shouldHide != hidden) {
            // We only want to change visibility if necessary
            holder.itemView.visibility = if (shouldHide) View.INVISIBLE else View.VISIBLE
        }
        // Disabled items are not rebound, so their hidden views keep whatever content they last
        // had.
        if (!shouldHide) onBind(holder)
    }

    /**
     * Called when implementor of HomeItem should bind attached UI holder to current
     * state.
     */
    protected abstract fun onBind(holder: TouchEvents.TouchEvent)

    /**
     * Checks if two HomeItems represent the same item.
     */
    open fun isSameItem(other: HomeItem): Boolean {
        return itemId == other.itemId
    }

    /**
     * Checks if two HomeItems have the same state and type.
     */
    open fun isSameContent(other: HomeItem): Boolean {
        // The id is not compared, so use this together with isSameItem to tell whether an item
        // changed.
        return (other.state == state
                && other.itemType == itemType)
    }

    open fun getScrollbar(): ScrollbarConfig {
        return ScrollbarConfig.defaultConfig()
    }

    /**
     * Enables this item only when its scrollbar config equals the given one.
     */
    fun setScrollbar(config: ScrollbarConfig) {
        // A config that differs from this item's scrollbar config disables the item.
        setEnabled(getScrollbar() == config)
    }

    /**
     * Returns true only when the item was disabled and has now been enabled.
     */
    fun tryEnable(): Boolean {
        if (!isEnabled()) {
            setEnabled(true)
            return true
        }
        return false
    }

    /**
     * Define click behavior when this item is tapped if any. Return false if handler doesn't have any operation defined.
     * @param holder the view holder which represents holder
     * @return true if tap should be consumed
     */
    open fun handleClick(holder: TouchEvents.TouchEvent, view: View?): Boolean {
        // By default only a ShortcutItem with a pinnable item consumes the tap; everything else
        // returns false.
        if (this is ShortcutItem) {
            val item: ListItem = this.getItem()
            if (item.isPinnable()) {
                ActionDispatcher.dispatch(host, holder.itemView, item)
                return true
            }
        }
        return false
    }

    open fun handleLongClick(holder: TouchEvents.TouchEvent, view: View?) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeItem) return false
        // Equality uses only the id, which matches hashCode hashing itemId; state and type are
        // ignored.
        return itemId == other.itemId
    }

    override fun hashCode(): Int {
        return LongHasher.hash(itemId)
    }

    override fun toString(): String {
        return "BTTD(Ow7v2ymkY/E=$itemType, JAM=$itemId)"
    }

    companion object {
        const val STATE_ENABLED = 0x1
        const val STATE_CHECKED = 0x2
    }

    init {
        itemId = id
        itemType = type
    }
}
