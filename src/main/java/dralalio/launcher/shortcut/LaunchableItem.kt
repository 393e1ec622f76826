/*
 * Wraps an activity as a launcher list item: the constructor builds the item data from a component
 * key and binds the label, and each subclass loads its own icon and passes it through the icon
 * helper along with the item's user. ActivityInfoItem gets its label and icon through a
 * PackageManager. LauncherActivityItem uses the launcher activity info's own label and key, and
 * draws its icon at the device profile's icon density. Opening an item through open is not
 * supported.
 */
package dralalio.launcher.shortcut

import actions.ComponentKey
import actions.HomeItem
import actions.ItemBounds
import actions.ItemData
import actions.ListItem
import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconHelper
import dralalio.launcher.scrollbar.ScrollbarConfig

abstract class LaunchableItem(
    launcher: Launcher,
    val componentKey: ComponentKey,
    label: CharSequence,
    itemType: Int,
    private val iconHelper: IconHelper
) : ListItem(launcher, ItemData(componentKey.componentName(), componentKey.user()), ItemBounds(itemType, 5)) {

    /**
     * The label is bound in init, using the constructor's itemType, so every instance has display
     * data before any subclass method runs; a later setLabel call may pass a different item type.
     */
    init {
        setLabel(itemType, label)
    }

    /**
     * Labels are flattened with toString, losing any spans. The "#" and the default scrollbar
     * config are fixed for every item.
     */
    fun setLabel(itemType: Int, label: CharSequence) {
        bind(
            itemType,
            label.toString(),
            "#",
            null,
            0,
            ScrollbarConfig.defaultConfig(),
            0,
            0
        )
    }

    /**
     * Callers must not send these items through open, because every call throws.
     */
    override fun open(host: LauncherHost, view: View, item: HomeItem, bundle: Bundle?) {
        throw UnsupportedOperationException()
    }

    /**
     * Both subclasses' loadIcon go through here, so their icons get the same processing for the
     * user held in the ItemData built from componentKey.
     */
    protected fun processIcon(drawable: Drawable): Drawable {
        return iconHelper.process(drawable, data().user())
    }

    /**
     * The user comes from launcher.profile() rather than from the activity info, and the label is
     * loaded through packageManager once, at construction.
     */
    class ActivityInfoItem(
        launcher: Launcher,
        private val activityInfo: ActivityInfo,
        private val packageManager: PackageManager,
        itemType: Int,
        iconHelper: IconHelper
    ) : LaunchableItem(
        launcher,
        ComponentKey(activityInfo.packageName, activityInfo.name, launcher.profile().user()),
        activityInfo.loadLabel(packageManager),
        itemType,
        iconHelper
    ) {

        override fun loadIcon(): Drawable {
            return processIcon(activityInfo.loadIcon(packageManager))
        }
    }

    class LauncherActivityItem(
        launcher: Launcher,
        val launcherActivityInfo: LauncherActivityInfo,
        itemType: Int,
        iconHelper: IconHelper
    ) : LaunchableItem(
        launcher,
        ComponentKey(launcherActivityInfo),
        launcherActivityInfo.label,
        itemType,
        iconHelper
    ) {

        /**
         * The icon is fetched at the current device profile's icon density on each call, then
         * processed.
         */
        override fun loadIcon(): Drawable {
            return processIcon(launcherActivityInfo.getIcon(launcher().deviceProfile().iconDensity()))
        }
    }
}
