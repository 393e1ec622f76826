/*
 * A read-only view of an app shortcut's identity, labels, launch intents, icon and state flags.
 * The derived label yields an empty string when both labels are null, and it fails for any
 * implementation whose label getters throw.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

interface ShortcutInfo2 {
    val packageName: String

    // Falls back to the long label when there is no short label.
    val label: String
        get() = shortLabel?.toString() ?: longLabel?.toString() ?: ""

    val creationTime: Long
    val id: String
    val intents: Array<Intent>
    fun getIcon(density: Int): Drawable
    val categories: Set<String>
    val isDynamic: Boolean
    val isEnabled: Boolean
    val updateTime: Long
    val disabledMessage: CharSequence?
    val shortLabel: CharSequence?
    val isPinnable: Boolean
    val longLabel: CharSequence?
    val rank: Int
    val activity: ComponentName
    val isVisible: Boolean
    val isPinned: Boolean
}
