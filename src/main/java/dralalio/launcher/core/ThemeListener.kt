/*
 * Lets objects hear theme changes, with a default that does nothing, so implementers override only
 * what they need. Clock settings keep their own listener list, which LauncherHost tells after its
 * theme listeners.
 */
package dralalio.launcher.core

/** Told when the launcher's theme or clock settings change. */
interface ThemeListener {
    fun onThemeChanged() {}
}

class ThemeSettings {
    val clockSettings = ClockSettings()

    class ClockSettings {
        private val listeners = ArrayList<ThemeListener>()

        fun addListener(listener: ThemeListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: ThemeListener) {
            listeners.remove(listener)
        }

        fun notifyChanged() {
            listeners.forEach { it.onThemeChanged() }
        }
    }
}
