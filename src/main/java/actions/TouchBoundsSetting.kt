/*
 * Drives a list row whose system and user views are both shown only when the item belongs to the
 * system. The touch-bounds button runs the item's drop action with the host, and other clicks go
 * to the base controller.
 */
package actions

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

// adapter item controller
class TouchBoundsSetting(host: LauncherHost, listItem: ListItem) : ItemController(host, 26, listItem) {
    override fun updateVisibility(holder: RecyclerHolder) {
        // Any holder other than a TouchBoundsHolder throws IllegalArgumentException before any
        // visibility changes.
        require(holder is RecyclerHolder.TouchBoundsHolder)
        val isSystem = item().belongsToSystem()
        holder.systemView().visibility = if (isSystem) View.VISIBLE else View.GONE
        holder.userView().visibility = if (!isSystem) View.GONE else View.VISIBLE
        super.updateVisibility(holder)
    }

    override fun onClick(holder: RecyclerHolder, view: View) {
        if (view.id == R.id.button_touch_bounds) {
            item().onDrop(host())
        } else {
            super.onClick(holder, view)
        }
    }
}
