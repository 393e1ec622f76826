/*
 * Builds new ShortcutRecord rows and flips their pinned bit, stamping the update time each time.
 */
package dralalio.launcher.shortcut

import actions.ComponentKey
import dralalio.launcher.core.LauncherHost
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** Turns shortcuts into rows and sets their flags. */
class ShortcutRequestFactory(private val host: LauncherHost) {
    /** A row for [shortcut] under the app of [componentKey]; the action's address wins over the shortcut's own. */
    fun createRecord(shortcut: SesameShortcut, componentKey: ComponentKey, action: ShortcutAction?): ShortcutRecord {
        // One timestamp is used for both created and updated.
        val now = System.currentTimeMillis()
        // Places the row after the user's highest position: with no rows the position is 0, and
        // with a maximum of 4 it is 5.
        val position = (host.dao.findMaxPosition(componentKey.userId) ?: -1) + 1
        return ShortcutRecord(0, action?.uri ?: shortcut.uri, componentKey.packageName, componentKey.componentName().className,
                componentKey.userId, shortcut.displayLabel, 0, position, 0, now, now)
    }

    fun setPinned(record: ShortcutRecord, pinned: Boolean) {
        // Sets or clears only FLAG_PINNED. For example, unpinning flags 3 gives 3 and the inverse
        // of 2, which is 1.
        record.flags = if (pinned) record.flags or ShortcutRecord.FLAG_PINNED else record.flags and ShortcutRecord.FLAG_PINNED.inv()
        record.updated = System.currentTimeMillis()
    }
}
