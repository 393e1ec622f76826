/*
 * Gives access to the host's settings, which commit the preferences synchronously and make the
 * clock and the theme read them again.
 */
package actions

import android.content.Context
import dralalio.launcher.core.LauncherHost

/** Saving and re-reading the launcher's settings. */
class LauncherSettings(private val host: LauncherHost) {
    /** Writes the settings to disk now. */
    fun save(): Boolean = host.preferences.edit().commit()

    /** Makes the running parts read the settings again. */
    fun refresh() {
        // The clock patterns reload before the theme change is announced.
        host.clock.loadPatterns()
        host.notifyThemeChanged()
    }
}

object ContextUtil {
    fun settings(context: Context): LauncherSettings = LauncherHost.get(context).settings
}
