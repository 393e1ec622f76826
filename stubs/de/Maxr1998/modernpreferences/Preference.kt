// Stand-in for the modern-preferences library's base preference, with the members the settings
// screens use. The library's preferences show only through its RecyclerView adapter, which this
// build does not use.
package de.Maxr1998.modernpreferences

import android.content.Context
import android.content.SharedPreferences

/** A row of a settings screen, stored under [key]; a resource id of -1 means none. */
open class Preference(val key: String) {
    var titleRes = -1
    private var titleValue: CharSequence = ""
    val title: CharSequence
        get() = titleValue
    var summaryRes = -1
    var summary: CharSequence? = null
    var iconRes = -1
    var isVisible = true
    var enabled = true
    var onChanged: ((Preference) -> Unit)? = null

    fun setTitle(res: Int) {
        titleRes = res
    }

    fun setTitle(text: CharSequence) {
        titleValue = text
    }

    fun setSummary(res: Int) {
        summaryRes = res
    }

    fun setIcon(res: Int) {
        iconRes = res
    }

    fun titleText(context: Context): CharSequence = if (titleRes != -1) context.getText(titleRes) else title

    open fun summaryText(context: Context, preferences: SharedPreferences): CharSequence? =
        if (summaryRes != -1) context.getText(summaryRes) else summary

    /** Whether the row can be used now. */
    open fun isActive(preferences: SharedPreferences): Boolean = enabled

    /** The switch state, or null for a row without one. */
    open fun checkedState(preferences: SharedPreferences): Boolean? = null

    /** Acts on a tap; true when it was handled. */
    open fun performClick(preferences: SharedPreferences): Boolean = false

    /** Asks the list to show this row again. */
    fun notifyPreferenceChanged() {
        onChanged?.invoke(this)
    }
}
