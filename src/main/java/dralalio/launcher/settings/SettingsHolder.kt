/*
 * Owns one SettingsStore built from the launcher host and creates a SettingsDialog bound to itself
 * on each request, so all those dialogs share the same store.
 */
package dralalio.launcher.settings

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogFactory
import dralalio.launcher.dialog.DialogHolderBase
import dralalio.launcher.dialog.DialogHost
import common.SettingsStore

class SettingsHolder(host: LauncherHost) : DialogHolderBase() {

    val store: SettingsStore = SettingsStore(host)

    override fun createDialog(dialog: DialogHost): DialogFactory<out DialogHolderBase> {
        return SettingsDialog(dialog, this)
    }
}
