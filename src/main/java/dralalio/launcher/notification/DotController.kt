/*
 * Keeps the set of apps that show a dot, taken from the listener's grouped state, and tells one
 * listener about each dot that appears or goes and about new media controllers. setDot adjusts one
 * app, refresh brings the whole set back in line with the state, and clear drops every dot.
 */
package dralalio.launcher.notification

import actions.ItemData
import android.media.session.MediaController

/** Which apps show a dot: those with notifications in the listener's state. */
class DotController(private val service: NotificationListener) {
    interface Listener {
        fun onDotChanged(key: ItemData, hasDot: Boolean)

        fun onControllersChanged(controllers: List<MediaController>)
    }

    private var listener: Listener? = null
    private val dots = HashSet<ItemData>()
    var controllers: List<MediaController> = emptyList()
        private set

    fun setCallback(listener: Listener?) {
        this.listener = listener
    }

    fun hasDot(key: ItemData): Boolean = key in dots

    /** A dot shows while its app has any entry; removing one entry leaves the others' dot. */
    fun setDot(entry: NotificationEntry, show: Boolean) {
        val key = entry.parentKey()
        val hasDot = show || service.state.getGroupFor(key) != null
        // add and remove return true only when the set changed, so a repeated call sends no
        // callback. For example, show false while the app still has a group keeps hasDot true, add
        // then returns false, and nothing is sent.
        if (if (hasDot) dots.add(key) else dots.remove(key)) listener?.onDotChanged(key, hasDot)
    }

    /** Shows the dots the state holds now. */
    fun refresh() {
        val keys = service.state.getGroups().map { it.key }.toSet()
        (dots - keys).forEach { listener?.onDotChanged(it, false) }
        (keys - dots).forEach { listener?.onDotChanged(it, true) }
        dots.clear()
        dots.addAll(keys)
    }

    fun clear() {
        // The set is copied first so listeners already see it empty.
        val cleared = dots.toList()
        dots.clear()
        cleared.forEach { listener?.onDotChanged(it, false) }
    }

    fun setControllers(controllers: List<MediaController>) {
        this.controllers = controllers
        listener?.onControllersChanged(controllers)
    }
}
