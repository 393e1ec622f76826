/*
 * Declares the storage operations for shortcut records: single and bulk inserts, updates,
 * deletions, lookups by package, activity and user, by parent or by path, and ordering queries.
 * Only updatePositions has a body, and it writes each order's position back through
 * updatePosition.
 */
package dralalio.launcher.shortcut

import common.ShortcutOrders

interface ShortcutDao {

    fun saveShortcut(shortcutRecord: ShortcutRecord)

    fun insertShortcut(shortcutRecord: ShortcutRecord)

    fun insertShortcuts(shortcutRecords: List<ShortcutRecord>)

    fun deleteShortcuts(index: List<Int>)

    fun updateShortcut(shortcutRecord: ShortcutRecord)

    fun findShortcut(packageName: String, activity: String, userId: Long): ShortcutRecord?

    fun findShortcutsByKey(packageName: String, activity: String, userId: Long): List<ShortcutRecord>

    fun findShortcutId(packageName: String, activity: String, userId: Long): Int?

    fun getShortcutIds(packageName: String, userId: Long): IntArray

    fun deleteById(id: Int)

    fun deleteByIds(ids: IntArray)

    fun findShortcutsByParent(parentId: Long): List<ShortcutRecord>

    fun getHiddenShortcuts(): List<ShortcutRecord>

    fun getShortcutsInOrder(): List<ShortcutRecord>

    fun findPartialShortcuts(packageName: String, userId: Long): List<PartialShortcutInfo>

    fun getAllShortcuts(): List<ShortcutRecord>

    fun findIdByPath(path: String, userId: Long): Int?

    fun getChildIds(id: Int): List<Int>

    fun findMaxPosition(userId: Long): Int?

    fun getShortcutById(id: Int): ShortcutRecord?

    fun findShortcutsByName(packageName: String, activity: String, userId: Long): List<ShortcutRecord>

    fun getShortcutEntries(): List<PartialShortcutInfo>

    fun updatePosition(id: Int, position: Int)

    fun clearShortcuts()

    fun insertAllShortcuts(trackedRecords: List<ShortcutRecord>)

    /**
     * Each order's item key must have spanX equal to 2, or check throws IllegalStateException and
     * leaves earlier entries already written. The key's rank is passed as the record id, so rank 7
     * with position 3 becomes updatePosition(7, 3).
     */
    fun updatePositions(list: List<ShortcutOrders.ShortcutOrder>) {
        for (order in list) {
            val key = order.item.key
            check(key.spanX == 2)
            updatePosition(key.rank, order.position)
        }
    }
}
