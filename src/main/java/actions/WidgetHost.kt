/*
 * Keeps the context and creates settings from it through ContextUtil lazily, so that lookup waits
 * until first use; the other constructor arguments are not stored.
 */
package actions

import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.savesystem.SaveLoader
import dralalio.launcher.util.LazyUtil

class WidgetHost(dispatcher: Dispatcher, private val context: Context, preferences: SharedPreferences, loader: SaveLoader) {
    private val settingsLazy = LazyUtil.lazy {
        ContextUtil.settings(context)
    }

    fun onReady(callback: (() -> Unit)? = null) {
    }

    companion object {
    }
}
