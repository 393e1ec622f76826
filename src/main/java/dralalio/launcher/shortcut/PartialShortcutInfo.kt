/*
 * A ShortcutInfo2 that carries only the package, id, creation and update times and a flag word.
 * Those fields and isPinned return values, while every other member throws
 * UnsupportedOperationException. The interface's default label reads shortLabel, so it throws too.
 * Callers may only read the supported fields.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

class PartialShortcutInfo(
    otherFlags: Int,
    override val packageName: String,
    override val creationTime: Long,
    override val id: String,
    override val updateTime: Long,
    private val flags: Int
) : ShortcutInfo2 {

    override fun getIcon(density: Int): Drawable {
        throw UnsupportedOperationException()
    }

    override val isDynamic: Boolean
        get() { throw UnsupportedOperationException() }

    override val isPinnable: Boolean
        get() { throw UnsupportedOperationException() }

    override val intents: Array<Intent>
        get() { throw UnsupportedOperationException() }

    override val isEnabled: Boolean
        get() { throw UnsupportedOperationException() }

    override val longLabel: CharSequence?
        get() { throw UnsupportedOperationException() }

    override val shortLabel: CharSequence?
        get() { throw UnsupportedOperationException() }

    override val activity: ComponentName
        get() { throw UnsupportedOperationException() }

    override val disabledMessage: CharSequence?
        get() { throw UnsupportedOperationException() }

    override val categories: Set<String>
        get() { throw UnsupportedOperationException() }

    override val rank: Int
        get() { throw UnsupportedOperationException() }

    override val isVisible: Boolean
        get() { throw UnsupportedOperationException() }

    /**
     * Pinned only when every bit of FLAG_PINNED is set in flags; for example, flags 0 gives false.
     */
    override val isPinned: Boolean
        get() = (flags and ShortcutRecord.FLAG_PINNED) == ShortcutRecord.FLAG_PINNED
}
