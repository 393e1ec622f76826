/*
 * Starts the shortcut coroutines on the host, which is a CoroutineScope, and owns the preference
 * store for pinned states. pinSesameShortcut and changeShortcutPinnedState return the launched Job
 * at once, and the coroutine objects they pass are given this manager. shortcutInfo and
 * removalController build views of a stored shortcut from its record.
 */
package dralalio.launcher.shortcut

import actions.ComponentKey
import actions.ItemData
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** Pins shortcuts and changes their pinned state; the database work runs on IO. */
class ShortcutManager(val context: LauncherHost) {
    private val pinnedStateStore = PinnedStateStore(context)

    /**
     * The coroutine object is cast to the suspend block type that launch expects; the cast is
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    fun pinSesameShortcut(shortcut: SesameShortcut, componentKey: ComponentKey, action: ShortcutAction?) =
        context.launch(block = PinSesameShortcutCoroutine(this, shortcut, componentKey, action, null)
                as suspend CoroutineScope.() -> Unit)

    @Suppress("UNCHECKED_CAST")
    fun changeShortcutPinnedState(item: ShortcutPinnedEvent, pinned: Boolean) =
        context.launch(block = ChangePinnedStateCoroutine(this, item, pinned, null) as suspend CoroutineScope.() -> Unit)

    /** The removal control for a stored shortcut. */
    fun removalController(item: ShortcutPinnedEvent) =
        ShortcutClickHandler(context, item, item.scrollbarConfig)

    /** What the system would show for a stored shortcut. */
    fun shortcutInfo(item: ShortcutPinnedEvent): ShortcutInfo2 = item.record.let {
        ShortcutInfoImpl(it.id.toString(), it.packageName, it.label, it.label, item.componentKey.componentName(),
                it.updated, null, item.loadIcon(), it.position, true)
    }

    companion object {
        /**
         * Gives code outside the class access to the private store.
         */
        fun getPinnedStateStore(manager: ShortcutManager): PinnedStateStore = manager.pinnedStateStore
    }
}

/** Remembers which items were pinned, in the launcher's preferences. */
class PinnedStateStore(private val host: LauncherHost) {
    fun savePinnedState(itemData: ItemData, componentKey: ComponentKey, pinned: Boolean) {
        // apply() updates the in-memory preferences now and writes to disk in the background.
        host.preferences.edit().putBoolean(keyOf(itemData, componentKey), pinned).apply()
    }

    /**
     * Returns false for any pair that was never saved.
     */
    fun isPinned(itemData: ItemData, componentKey: ComponentKey): Boolean =
        host.preferences.getBoolean(keyOf(itemData, componentKey), false)

    /**
     * One preference per component key and item id, built from the component key's string form.
     */
    private fun keyOf(itemData: ItemData, componentKey: ComponentKey) = "pinned:$componentKey:${itemData.id}"
}
