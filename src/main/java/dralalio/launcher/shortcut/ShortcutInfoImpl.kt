/*
 * An in-memory shortcut whose labels, activity, icon, rank and enabled state come from the
 * constructor. The creation time is stamped when the object is built. It reports dynamic and
 * pinnable as true and starts out neither visible nor pinned. Its intents start empty and its
 * categories start at the shared defaults, and both stay mutable so callers can replace them.
 */
package dralalio.launcher.shortcut

import actions.ShortcutPrefs
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

class ShortcutInfoImpl(
    override val id: String,
    override val packageName: String,
    override val shortLabel: CharSequence?,
    override val longLabel: CharSequence?,
    override val activity: ComponentName,
    override val updateTime: Long,
    override val disabledMessage: CharSequence?,
    private val icon: Drawable,
    override val rank: Int,
    override val isEnabled: Boolean
) : ShortcutInfo2 {

    /**
     * Uses wall-clock milliseconds at construction, so two objects built for the same shortcut
     * carry different creation times.
     */
    override val creationTime: Long = System.currentTimeMillis()
    private var visible = false
    private var pinned = false
    private val dynamic = true
    private val pinnable = true
    override var intents: Array<Intent> = emptyArray()
    override var categories: Set<String> = ShortcutPrefs.defaultCategories()

    /**
     * The density is ignored: every call returns the drawable passed to the constructor.
     */
    override fun getIcon(density: Int): Drawable {
        return icon
    }

    override val isDynamic: Boolean
        get() = dynamic

    override val isPinnable: Boolean
        get() = pinnable

    override val isVisible: Boolean
        get() = visible

    override val isPinned: Boolean
        get() = pinned
}
