/*
 * Supplies the home list's items from host.apps and builds a new TextView row for each item, which
 * the renderer fills after the item is prepared.
 */
package dralalio.launcher.ui

import actions.ItemRenderer
import actions.ItemViewHolder
import actions.ListItem
import actions.ListSection
import android.widget.TextView
import dralalio.launcher.core.LauncherHost

/** The home screen's apps, each shown in a row that [renderer] fills. */
class AppsSection(host: LauncherHost, renderer: ItemRenderer) : ListSection(host, renderer) {
    override val items: List<ListItem?>
        get() = host.apps

    /** A row for [item] with its icon loaded; null for no item. */
    override fun createViewHolder(item: ListItem?): ItemViewHolder? = item?.let {
        it.prepare()
        // Builds a new view on every call; no view is reused.
        ItemViewHolder(TextView(host.context)).also { holder -> renderer.render(it, holder) }
    }
}
