/*
 * Queues posted events and, on deliver, gives each queued event to every listener of the hub in
 * posting order. With deliverAtOnce set, the queue is drained on each post.
 */
package actions

import dralalio.launcher.core.LauncherHost

/**
 * Collects events and hands them to the hub's event listeners on [deliver]. The hub's own bus
 * delivers each event as soon as it is posted.
 */
class EventBus(private val host: LauncherHost, private val deliverAtOnce: Boolean = false) {
    private val pending = ArrayList<Any>()

    fun post(event: Any) {
        pending.add(event)
        if (deliverAtOnce) deliver()
    }

    fun postBounds(bounds: ItemBounds) = post(bounds)

    fun deliver() {
        // The queue is copied and cleared before any listener runs. Events posted during delivery
        // therefore wait for the next deliver, or, with deliverAtOnce, are delivered by a nested
        // call.
        val events = ArrayList(pending)
        pending.clear()
        for (event in events) {
            // The listeners are copied for each event, so a listener may add or remove listeners
            // without disturbing the loop.
            host.eventListeners.toList().forEach { it(event) }
        }
    }
}

/** Posted once the home widget has been moved. */
class WidgetMoveDoneEvent

/** The edit mode the home screen is in; [NONE] when it is not being edited. */
class EditState {
    var mode = NONE

    companion object {
        const val NONE = -1
    }
}
