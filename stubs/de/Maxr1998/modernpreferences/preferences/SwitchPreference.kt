// Stand-in for the modern-preferences library's switch preference, under the library's names. The
// library's preferences show only through its RecyclerView adapter, which this build does not use.
package de.Maxr1998.modernpreferences.preferences

import android.content.Context
import android.content.SharedPreferences
import de.Maxr1998.modernpreferences.Preference

/** A switch that stores a boolean under its key. */
class SwitchPreference(key: String) : Preference(key) {
    /** The value shown before anything is stored. */
    var defaultValue = false

    /** The summary while the switch can't be used. */
    var summaryDisabledRes = -1

    /** The boolean key that must be on for this switch to be used. */
    var dependency: String? = null

    override fun isActive(preferences: SharedPreferences): Boolean =
        enabled && dependency?.let { preferences.getBoolean(it, false) } != false

    override fun summaryText(context: Context, preferences: SharedPreferences): CharSequence? =
        if (!isActive(preferences) && summaryDisabledRes != -1) context.getText(summaryDisabledRes) else super.summaryText(context, preferences)

    override fun checkedState(preferences: SharedPreferences): Boolean = preferences.getBoolean(key, defaultValue)

    override fun performClick(preferences: SharedPreferences): Boolean {
        if (!isActive(preferences)) return false
        preferences.edit().putBoolean(key, !checkedState(preferences)).apply()
        return true
    }
}
