package actions

import dralalio.launcher.core.LauncherHost

/** A section that provides a list of items. */
abstract class ListSection(
    protected val host: LauncherHost,
    protected val renderer: ItemRenderer
) {
    /**
     * Both the list and any of its entries may be null.
     */
    abstract val items: List<ListItem?>?
    open fun setItems(list: List<ListItem?>?) {}
    /**
     * The item passed in may be null, and a null holder may be returned.
     */
    abstract fun createViewHolder(item: ListItem?): ItemViewHolder?
}
