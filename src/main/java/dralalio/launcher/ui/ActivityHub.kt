/*
 * Tracks the resumed activity through a weak reference, so the hub never keeps it alive, and
 * queues callbacks until an activity resumes.
 */
package dralalio.launcher.ui

import actions.ActionHandler
import java.lang.ref.WeakReference

/** Knows the activity in front and runs callbacks once one is. */
class ActivityHub {
    private var current: WeakReference<BaseActivity>? = null
    private val callbacks = ArrayList<(WeakReference<BaseActivity>) -> Unit>()
    val actionHandler = ActionHandler()

    fun currentActivity(): BaseActivity? = current?.get()

    /** Runs [callback] now when an activity is in front, otherwise when the next one resumes. */
    fun addActivityCallback(callback: (WeakReference<BaseActivity>) -> Unit) {
        val ref = current
        if (ref?.get() != null) callback(ref) else callbacks.add(callback)
    }

    fun onResumed(activity: BaseActivity) {
        val ref = WeakReference(activity)
        current = ref
        // The callbacks are copied and cleared before they run, so each runs once. current is
        // already set, so a callback added meanwhile runs at once.
        val pending = ArrayList(callbacks)
        callbacks.clear()
        pending.forEach { it(ref) }
    }

    fun onPaused(activity: BaseActivity) {
        // Only the current activity clears the reference; a late pause from another activity
        // leaves it.
        if (current?.get() === activity) current = null
    }
}
