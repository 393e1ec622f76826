/*
 * Holds home-screen state that outlives the activity: its WidgetArea, a panel flag and a weak
 * reference to the attached HomeActivity.
 */
package dralalio.launcher.ui

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.widget.WidgetArea
import dralalio.launcher.widget.WidgetTile
import java.lang.ref.WeakReference

/** The state of the home screen that outlives its activity. */
class HomeScreen(host: LauncherHost) {
    val widgets = WidgetArea(host)
    /**
     * This class only ever sets it to true.
     */
    var panelOpened = false
        private set
    private var activity: WeakReference<HomeActivity>? = null

    fun attach(activity: HomeActivity) {
        this.activity = WeakReference(activity)
    }

    fun markPanelOpened() {
        panelOpened = true
    }

    fun refreshClock() {
        // Does nothing when no activity is attached or the attached one has been collected.
        activity?.get()?.showClock()
    }

    fun getPadding(): Int = widgets.totalPadding

    fun removeWidget(tile: WidgetTile) = widgets.remove(tile)
}
