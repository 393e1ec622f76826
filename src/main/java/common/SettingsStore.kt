/*
 * Builds the settings tree once from its sections, tracks which screen of that tree is shown, and
 * tells the adapter when the screen changes. Declaration order matters: the sections exist before
 * root asks each one to add its preferences, and register runs only after the adapter has been
 * made.
 */
package common

import actions.GlanceSettings
import actions.PrefScreen
import actions.PrefSection
import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** The settings screens the sections build, the one shown now, and the adapter that lists it. */
class SettingsStore(host: LauncherHost) {
    val preferences: SharedPreferences = host.preferences
    private val sections: List<PrefSection> = listOf(GlanceSettings(host))
    val root: PrefScreen = PrefScreen.Builder(null, "root").apply {
        setTitle(R.string.settings)
        sections.forEach { it.createPreference(this) }
    }.build()
    var current: PreferenceGroup = root
        private set
    val adapter = PreferenceChange(this)

    init {
        sections.forEach { it.register() }
    }

    /** Shows the screen stored under [key]; false when there is none. */
    fun open(key: String): Boolean {
        // On a miss the function returns before assigning, so current and the adapter stay as they
        // were.
        current = find(root, key) ?: return false
        adapter.onScreenChanged()
        return true
    }

    /**
     * Searches depth first, checking a group before its child groups, so the first match wins when
     * keys repeat. For root → a → b, open("b") visits root, then a, then b.
     */
    private fun find(group: PreferenceGroup, key: String): PreferenceGroup? {
        if (group.key == key) return group
        return group.preferences.filterIsInstance<PreferenceGroup>().firstNotNullOfOrNull { find(it, key) }
    }
}
