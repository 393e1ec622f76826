// Stand-in for the modern-preferences library's switch preference, which no registry serves. Its
// member names are the hidden ones the settings sections call; each does what its callers imply.
package de.Maxr1998.modernpreferences.preferences

import android.content.Context
import android.content.SharedPreferences
import de.Maxr1998.modernpreferences.Preference

/** A switch that stores a boolean under its key. */
class HfjSWHzqzS516AkVVtVGMcYwFg(key: String) : Preference(key) {
    private var defaultValue = false
    private var offSummaryRes = -1
    private var dependencyKey: String? = null

    /** The value shown before anything is stored. */
    fun wIYKjhHbIvP1J9yf1JmePEAu5f4X(value: Boolean) {
        defaultValue = value
    }

    /** The title. */
    fun td4dJkK4mrikcmfmEnCS(res: Int) = setTitle(res)

    /** The summary while the switch can be used. */
    fun zNyuFFHz4w0NkFIF(res: Int) = setSummary(res)

    /** The summary while the switch can't be used. */
    fun TVbzSmMo4qaIFs0pMsYH(res: Int) {
        offSummaryRes = res
    }

    /** The boolean key that must be on for this switch to be used. */
    fun VrKChV1GeU1i5GWrLAaHDA6GxV2Iy(key: String) {
        dependencyKey = key
    }

    /** Whether the switch can be used. */
    fun iNCrSlwK2excycFxvxsAUFK7(enabled: Boolean) {
        isEnabled = enabled
    }

    override fun isActive(preferences: SharedPreferences): Boolean =
        isEnabled && dependencyKey?.let { preferences.getBoolean(it, false) } != false

    override fun summaryText(context: Context, preferences: SharedPreferences): CharSequence? =
        if (!isActive(preferences) && offSummaryRes != -1) context.getText(offSummaryRes) else super.summaryText(context, preferences)

    override fun checkedState(preferences: SharedPreferences): Boolean = preferences.getBoolean(key, defaultValue)

    override fun performClick(preferences: SharedPreferences): Boolean {
        if (!isActive(preferences)) return false
        preferences.edit().putBoolean(key, !checkedState(preferences)).apply()
        return true
    }
}
