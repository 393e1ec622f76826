/*
 * Presents a stored ShortcutRecord as a list item. The item data, bounds and label come from the
 * record, the icon is a fixed drawable, and opening parses the stored path as an intent URI and
 * starts it in a new task.
 */
package dralalio.launcher.shortcut

import actions.ComponentKey
import actions.HomeItem
import actions.ItemBounds
import actions.ItemData
import actions.ListItem
import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig

/** A stored shortcut as a list item; it is what the bus posts once a shortcut is pinned. */
class ShortcutPinnedEvent(context: LauncherHost, val record: ShortcutRecord) : ListItem(
    context,
    ItemData(ComponentName(record.packageName, record.activity), ComponentKey(record.packageName, record.userId).user()),
    ItemBounds(1, record.position)
) {

    /**
     * Initialized before the init block, from the user that the super constructor put in itemData.
     */
    val componentKey = ComponentKey(ComponentName(record.packageName, record.activity), itemData.user())

    val isPinned: Boolean
        get() = record.isPinned

    init {
        // Copies the record's ids into the item data and bounds after the super constructor has
        // built them.
        itemData.id = record.id.toLong()
        bounds.id = record.id
        bounds.parentId = record.parentId
        bounds.userId = record.userId
        bind(1, record.label, null, null, record.flags, ScrollbarConfig.defaultConfig(), record.position, 0)
    }

    /** A stored shortcut is pinnable, as its [ShortcutInfoImpl] says, so a tap opens it. */
    override fun isPinnable(): Boolean = true

    override fun loadIcon(): Drawable = context.getDrawable(R.drawable.ic_event_24dp)!!

    /** The stored address as the intent that opens it. */
    override fun launchIntent(): android.content.Intent =
        android.content.Intent.parseUri(record.path, 0).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)

    override fun open(host: LauncherHost, view: View, cell: HomeItem, overrideData: Bundle?) {
        // Intent.parseUri throws URISyntaxException when the stored path is not a valid intent
        // URI.
        view.context.startActivity(launchIntent(), overrideData)
    }
}
