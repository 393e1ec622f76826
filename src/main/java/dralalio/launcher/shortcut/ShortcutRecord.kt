/*
 * A mutable shortcut row whose flags bitfield holds the pinned bit.
 */
package dralalio.launcher.shortcut

/** A stored shortcut row; bit [FLAG_PINNED] of flags marks it pinned. */
class ShortcutRecord(
    var id: Int,
    val path: String,
    val packageName: String,
    val activity: String,
    val userId: Long,
    val label: String,
    var flags: Int,
    var position: Int,
    var parentId: Long,
    val created: Long,
    var updated: Long
) {
    /**
     * For example, flags 3 has bit 2 set, so the row is pinned; flags 1 does not, so it is not.
     */
    val isPinned: Boolean
        get() = (flags and FLAG_PINNED) == FLAG_PINNED

    companion object {
        const val FLAG_PINNED = 2
    }
}
