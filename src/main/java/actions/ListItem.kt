/*
 * Base of every launcher entry. It wraps the item's source data and bounds, holds display fields
 * that only bind sets, derives its launch key and intent from the stored component, and provides
 * removal on drop and a confirmation dialog. Subclasses supply the icon and the way the item
 * opens.
 */
package actions

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.UserHandle
import android.view.View
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig

/** An entry of the launcher's lists: an app, a shortcut, a widget. */
abstract class ListItem(val launcher: Launcher, val itemData: ItemData, val bounds: ItemBounds) {
    val context: Context
        get() = launcher.context
    val user: UserHandle
        get() = itemData.user()

    /**
     * Empty until bind runs; toString and requirePersistable show this label.
     */
    var label: String = ""
        private set
    var section: String? = null
        private set
    var icon: Drawable? = null
        private set
    var itemFlags = 0
        private set
    var scrollbarConfig: ScrollbarConfig = ScrollbarConfig.defaultConfig()
        private set
    var order = 0
        private set
    var rank = 0
        private set

    /** The key the notification model groups this item's notifications under. */
    val key: ItemData
        get() = itemData

    /** The component that opens this item; null when nothing can be launched or stored. */
    open val launchKey: ComponentKey?
        get() = itemData.component?.let { ComponentKey(it, itemData.user()) }

    /** The intent that opens this item: its component's; null when it has none. */
    open fun launchIntent(): Intent? = launcher.createIntent(launchKey)

    open val isSystemItem: Boolean
        get() = false

    fun launcher(): Launcher = launcher

    fun data(): ItemData = itemData

    fun belongsToSystem(): Boolean = isSystemItem

    fun bind(spanX: Int, label: String, section: String?, icon: Drawable?, flags: Int, scrollbar: ScrollbarConfig, order: Int, rank: Int) {
        // The span is written into the shared bounds object, so callers of toBounds see it at
        // once.
        bounds.spanX = spanX
        this.label = label
        this.section = section
        this.icon = icon
        itemFlags = flags
        scrollbarConfig = scrollbar
        this.order = order
        this.rank = rank
    }

    abstract fun loadIcon(): Drawable

    abstract fun open(host: LauncherHost, view: View, cell: HomeItem, overrideData: Bundle?)

    open fun isPinnable(): Boolean = false

    open fun isResizable(): Boolean = false

    /** Dropping an item on the remove target takes it off every feed. */
    open fun onDrop(host: LauncherHost) {
        host.feeds.removeEverywhere(this)
    }

    fun requirePersistable() {
        // Throws IllegalStateException naming the label when there is no component, e.g. "Clock
        // has no component to store".
        checkNotNull(launchKey) { "$label has no component to store" }
    }

    /** Loads the icon before the item is placed, so placing does not wait for it. */
    fun prepare() {
        // Only a missing icon is loaded; an icon already set by bind is kept.
        if (icon == null) icon = loadIcon()
    }

    fun toBounds(): ItemBounds = bounds

    /**
     * The current activity hosts the dialog when there is one, otherwise the item's context does.
     * OK calls onConfirm with the dialog and a null view; Cancel only closes the dialog.
     */
    fun openRemoveConfirmationDialog(messageRes: Int, onConfirm: (DialogInterface, View?) -> Unit) {
        AlertDialog.Builder(launcher.activityHub.currentActivity() ?: context)
            .setMessage(messageRes)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> onConfirm(dialog, null) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun toString(): String = label
}
