/*
 * Item that wraps one list item over a feed's items. When replacing items succeeds through the
 * base add step, it writes the wrapped item to the model at the selected grid launcher.
 */
package actions

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.sesame.IntentTarget
import dralalio.launcher.shortcut.ShortcutPinnedEvent

class AddActionsItem(
    host: LauncherHost,
    private val item: ListItem,
    private val feed: Feed
) : BaseItem(host, ItemType.ADD_ACTIONS, feed.items, true) {
    override fun setItems(items: List<ListItem>) {
        // The feed is updated first, so the add step below runs against the new list.
        feed.replaceItems(items)

        applyAddActions()
    }

    override fun applyAddActions(): Boolean {
        return if (super.applyAddActions()) {
            host.modelWriter.addItem(item, gridState.selectedGridLauncher)
            true
        } else {
            false
        }
    }

    override fun acceptsItem(item: ListItem?): Boolean {
        // Rejects the wrapped item itself and any pinned shortcut event. Every other value, null
        // included, is accepted.
        return item != this.item && if (item is ShortcutPinnedEvent) {
            !item.isPinned
        } else {
            true
        }
    }

    override fun createActions(): Array<HomeItem> {
        val intent = host.launcher.createIntent(item.launchKey)

        // Yields one ItemController, or an empty array when no intent can be made for the launch
        // key.
        return listOfNotNull<HomeItem>(if (intent != null) {
            ItemController(host, 0, IntentTarget(host, intent))
        } else {
            null
        }).toTypedArray()
    }
}
