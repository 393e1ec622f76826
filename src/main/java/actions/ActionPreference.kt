/*
 * Wraps a preference so that a tap runs a listener, and the listener's result tells the list
 * adapter whether to redraw. PrefAdapter calls click for these rows instead of performClick.
 */
package actions

import android.content.SharedPreferences
import de.Maxr1998.modernpreferences.Preference

/** A settings row that runs an action when tapped. */
class ActionPreference(key: String) : Preference(key) {
    fun interface OnPreferenceClickListener {
        /** Returns true when the tap is consumed; otherwise the row is shown again. */
        fun onClick(preference: ActionPreference, change: PrefAdapter.Change): Boolean
    }

    private var clickListener: OnPreferenceClickListener? = null

    fun setOnClickListener(listener: OnPreferenceClickListener) {
        clickListener = listener
    }

    /**
     * Same as setOnClickListener; a later call replaces the earlier listener.
     */
    fun setOnPreferenceClickListener(listener: OnPreferenceClickListener) = setOnClickListener(listener)

    /** Shows [summaryRes] under the title and runs [action] on a tap. */
    fun bindPreference(summaryRes: Int, action: () -> Unit) {
        setSummary(summaryRes)
        // This listener always returns false, so every tap on a bound row makes the adapter show
        // the rows again after action has run.
        setOnClickListener { _, _ ->
            action()
            false
        }
    }

    fun notifyChanged() = refresh()

    fun refresh() = notifyPreferenceChanged()

    /**
     * With no listener set, the tap counts as not consumed and the result is false.
     */
    fun click(change: PrefAdapter.Change): Boolean = clickListener?.onClick(this, change) ?: false

    /**
     * Always false: PrefAdapter routes taps on these rows to click, never through the stored
     * preferences.
     */
    override fun performClick(preferences: SharedPreferences): Boolean = false
}
