/*
 * Receives the listener's callbacks and keeps app-side copies of the current state, the set of app
 * keys with dots, the latest updates and the media controllers. Every callback except
 * onControllersChanged ends by asking the host to redraw through notifyChanged.
 */
package dralalio.launcher.notification

import actions.ItemData
import android.media.session.MediaController
import dralalio.launcher.core.LauncherHost

/**
 * The app's side of the notification listener: which apps show a dot, their notifications for
 * the actions panel, and the media sessions.
 */
class NotificationModel(private val host: LauncherHost) : NotificationListener.Callback {
    private var state: ListenerState? = null
    private val dots = HashSet<ItemData>()
    var mediaControllers: List<MediaController> = emptyList()
        private set
    var updates: List<NotificationEntry> = emptyList()
        private set

    fun hasDot(key: ItemData): Boolean = key in dots

    /**
     * Returns a copy of the app's entries. It is empty when no state has arrived yet or when the
     * app has no group.
     */
    fun load(launcher: LauncherHost, key: ItemData): List<NotificationItem> =
        state?.getGroupFor(key)?.entries?.toList().orEmpty()

    override fun onStateChanged(state: ListenerState) {
        this.state = state
        // The set is rebuilt from scratch so dots of groups that have vanished do not linger.
        dots.clear()
        state.getGroups().mapTo(dots) { it.key }
        host.notifyChanged()
    }

    override fun onUpdates(updates: List<NotificationEntry>) {
        this.updates = updates
        host.notifyChanged()
    }

    /** An app whose notifications are all gone loses its dot. */
    override fun onGroupChanged(group: ListenerState.Group) {
        if (group.entries.isEmpty()) dots.remove(group.key)
        host.notifyChanged()
    }

    override fun onDotChanged(key: ItemData, hasDot: Boolean) {
        if (hasDot) dots.add(key) else dots.remove(key)
        host.notifyChanged()
    }

    override fun onControllersChanged(controllers: List<MediaController>) {
        mediaControllers = controllers
    }
}
