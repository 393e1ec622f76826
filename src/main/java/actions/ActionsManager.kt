/*
 * Opens an actions panel for a list item at a screen point, and sends later requests to whichever
 * panel is currently shown. Opening runs in a coroutine: shortcuts are built on the IO dispatcher,
 * notifications are loaded, and the finished panel goes to an activity callback that shows it only
 * for a HomeActivity. The other methods reach the panel through the panel property, which reads
 * the current dialog on each access. Once the panel is gone they do nothing or return false. One
 * pending reply is kept until it is replaced or cleared.
 */
package actions

import android.graphics.Point
import android.view.View

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.notification.StatusNotification
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.ui.HomeActivity

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActionsManager(private val launcher: LauncherHost) {

    companion object

    class PendingReply(
        val target: ComponentKey,
        val timestamp: Long,
        val text: CharSequence
    )

    /**
     * Holds at most one reply. Each successful store replaces the previous one.
     */
    var pendingReply: PendingReply? = null
        private set

    val panel: ActionsPanel?
        get() = launcher.dialogs.currentDialog as? ActionsPanel

    val hasPanel: Boolean
        get() = panel != null

    fun openActionFromView(item: ListItem, view: View) {
        // Anchors the panel at the view's centre in screen coordinates. A view at (100, 200) sized
        // 50 by 30 gives the point (125, 215).
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        openActionAt(
            item,
            Point(
                location[0] + (view.width / 2f).toInt(),
                location[1] + (view.height / 2f).toInt()
            )
        )
    }

    fun openPanelAction(panel: ActionsPanel) =
        openActionAt(panel.getItem(), panel.getPoint())

    fun collapsePanel(): Boolean {
        // Returns false without touching the dialogs when the current dialog is not an
        // ActionsPanel.
        if (!hasPanel) return false
        launcher.dialogs.setExpanded(false)
        return true
    }

    fun scrollPanelTo(position: Int) {
        panel?.recyclerView?.scrollToPosition(position)
    }

    fun sendSmartReply(notification: StatusNotification, sequence: CharSequence) {
        // The open panel, if any, sees the notification first. The reply is dispatched whether or
        // not the panel handled it.
        handleNotification(notification)
        launcher.activityHub.actionHandler.dispatch(ActionKind.INSERT_SMART_REPLY, sequence)
    }

    fun storePendingReply(panel: ActionsPanel, sequence: CharSequence?) {
        // Null or empty text leaves any earlier pending reply in place. Items that are not a
        // ComponentItem are also skipped.
        if (sequence.isNullOrEmpty()) {
            return
        }
        val panelItem = panel.getItem()
        if (panelItem is ComponentItem) {
            pendingReply = PendingReply(panelItem.componentKey, System.currentTimeMillis(), sequence)
        }
    }

    fun clearPendingReply() {
        pendingReply = null
    }

    fun handleNotification(notification: StatusNotification): Boolean {
        val panel = panel
        // True only when a panel is open and its own handler returns true.
        return panel?.handleNotification(notification) == true
    }

    private fun openActionAt(item: ListItem, point: Point) {
        launcher.launch {
            val actionShortcuts = loadActionShortcuts(item)
            val notifications = loadNotifications(item)
            val theDialog = ActionsPanel(launcher, item, point, notifications, actionShortcuts)
            // The panel is only shown while the home activity is in front
            launcher.activityHub.addActivityCallback(fun(weakRef: WeakReference<BaseActivity>) {
                val activity = weakRef.get() ?: return
                if (activity !is HomeActivity) {
                    return
                }
                launcher.dialogs.showDialog(theDialog)
                launcher.homeScreen.markPanelOpened()
            })
        }
    }

    private suspend fun loadNotifications(item: ListItem): List<NotificationItem> =
        launcher.notifications.load(launcher, item.key)

    private suspend fun loadActionShortcuts(item: ListItem): List<HomeItem> = withContext(Dispatchers.IO) {
        // Each shortcut takes its position in the registry's list as its index.
        launcher.actionRegistry.shortcutsFor(item).mapIndexed { index, shortcutDefinition ->
            ShortcutItem(launcher, shortcutDefinition, index)
        }
    }

}
