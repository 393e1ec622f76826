/*
 * A click deletes the item's shortcut record by its id, then tells the launcher to refresh.
 */
package dralalio.launcher.shortcut

import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig
import actions.ItemController
import common.ListItem
import common.RecyclerHolders

class ShortcutClickHandler(host: LauncherHost, item: ListItem, scrollbarState: ScrollbarConfig) : ItemController(host, 0, item, scrollbarConfig = scrollbarState) {

    override fun onClick(holder: RecyclerHolders.RecyclerHolder, view: View) {
        // deleteById takes an Int, so id is converted with toInt first.
        host.dao.deleteById(id.toInt())
        // The launcher is notified only after the deletion call returns.
        host.launcher.notifyChanged()
    }
}
