/*
 * Wraps an Intent as a list item. The label comes from the activity the intent resolves to, the
 * icon from the package manager, and opening starts a copy of the intent in a new task.
 */
package dralalio.launcher.sesame

import actions.ComponentKey
import actions.HomeItem
import actions.ItemBounds
import actions.ItemData
import actions.ListItem
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig

/** An item that opens an intent. */
class IntentTarget(host: LauncherHost, val intent: Intent) :
    ListItem(host, ItemData(intent.component ?: ComponentName(host.context, ""), host.profile().user()), ItemBounds(1, 0)) {

    init {
        // When no activity resolves, the label falls back to the intent's URI string.
        val label = host.context.packageManager.resolveActivity(intent, 0)?.loadLabel(host.context.packageManager)
        bind(1, label?.toString() ?: intent.toUri(0), null, null, 0, ScrollbarConfig.defaultConfig(), 0, 0)
    }

    override val launchKey: ComponentKey?
        get() = intent.component?.let { ComponentKey(it, user) }

    /**
     * PackageManager throws NameNotFoundException here when no activity matches the intent.
     */
    override fun loadIcon(): Drawable = context.packageManager.getActivityIcon(intent)

    override fun open(host: LauncherHost, view: View, cell: HomeItem, overrideData: Bundle?) {
        // The flag is added to a copy, so the stored intent stays unchanged.
        view.context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), overrideData)
    }
}
