/*
 * Keeps the launcher's data in one SQLite file, at version 1, with five tables created on first
 * open. Each DAO is an inner class that shares the helper's readable and writable handles. All
 * reads go through collect, which turns every cursor row into an object and closes the cursor
 * afterwards. Rows are read by column index, so the reads depend on the column order in the CREATE
 * TABLE statements. Shortcuts are marked hidden through a separate table, which the shortcut
 * queries match by id.
 */
package dralalio.launcher.core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import actions.ComponentKey
import actions.ListItem
import dralalio.launcher.shortcut.PartialShortcutInfo
import dralalio.launcher.shortcut.ShortcutDao
import dralalio.launcher.shortcut.ShortcutRecord
import dralalio.launcher.widget.WidgetItem

/** The launcher's one database: shortcuts, feeds, widgets, positions and hidden entries. */
class LauncherDatabase(context: Context) : SQLiteOpenHelper(context, "launcher.db", null, 1) {
    val shortcutDao: ShortcutDao = SqlShortcutDao()
    val feedDao = FeedDao()
    val widgetDao = WidgetDao()
    val positionDao = PositionDao()
    val hiddenDao = HiddenDao()

    /**
     * Runs only when the database file does not exist yet. The positions table uses a composite
     * key, so one id can sit under several parents, once under each, while the hidden table keeps
     * one row per id.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE shortcuts (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, package TEXT NOT NULL, " +
                "activity TEXT NOT NULL, user_id INTEGER NOT NULL, label TEXT NOT NULL, flags INTEGER NOT NULL, " +
                "position INTEGER NOT NULL, parent_id INTEGER NOT NULL, created INTEGER NOT NULL, updated INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE feeds (type INTEGER NOT NULL, kind INTEGER NOT NULL, position INTEGER NOT NULL, " +
                "package TEXT NOT NULL, activity TEXT NOT NULL, user_id INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE widgets (widget_id INTEGER PRIMARY KEY, cell_x INTEGER NOT NULL, cell_y INTEGER NOT NULL, " +
                "span_x INTEGER NOT NULL, resize_percent INTEGER NOT NULL, height_dp INTEGER NOT NULL, flags INTEGER NOT NULL, " +
                "tile_mode INTEGER NOT NULL, package TEXT NOT NULL, class TEXT NOT NULL)")
        db.execSQL("CREATE TABLE positions (id INTEGER NOT NULL, parent_id INTEGER NOT NULL, position INTEGER NOT NULL, " +
                "PRIMARY KEY (id, parent_id))")
        db.execSQL("CREATE TABLE hidden (id INTEGER PRIMARY KEY, hidden INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * The use block closes the cursor even when read throws. The list is presized to the cursor's
     * row count, and an empty result gives an empty list.
     */
    private fun <T> Cursor.collect(read: (Cursor) -> T): List<T> = use {
        val list = ArrayList<T>(count)
        while (moveToNext()) list.add(read(this))
        list
    }

    inner class SqlShortcutDao : ShortcutDao {
        /**
         * Passing null columns selects every column in table order, which the index reads below
         * rely on.
         */
        private fun query(where: String?, args: Array<String>?, order: String? = null): List<ShortcutRecord> =
            readableDatabase.query("shortcuts", null, where, args, null, null, order).collect {
                // Indexes follow the CREATE TABLE order: 0 id, 1 path, 2 package, 3 activity, 4
                // user_id, 5 label, 6 flags, 7 position, 8 parent_id, 9 created, 10 updated.
                ShortcutRecord(it.getInt(0), it.getString(1), it.getString(2), it.getString(3), it.getLong(4), it.getString(5),
                        it.getInt(6), it.getInt(7), it.getLong(8), it.getLong(9), it.getLong(10))
            }

        /**
         * Leaves id out, so an insert always gets a fresh id from AUTOINCREMENT and an update
         * never changes the id.
         */
        private fun values(record: ShortcutRecord) = ContentValues().apply {
            put("path", record.path)
            put("package", record.packageName)
            put("activity", record.activity)
            put("user_id", record.userId)
            put("label", record.label)
            put("flags", record.flags)
            put("position", record.position)
            put("parent_id", record.parentId)
            put("created", record.created)
            put("updated", record.updated)
        }

        private fun ids(where: String, args: Array<String>): List<Int> =
            readableDatabase.query("shortcuts", arrayOf("id"), where, args, null, null, "id").collect { it.getInt(0) }

        /**
         * Keeps the package, times and flags, and carries the row id as a string.
         */
        private fun partial(record: ShortcutRecord) =
            PartialShortcutInfo(0, record.packageName, record.created, record.id.toString(), record.updated, record.flags)

        /**
         * Matches one component under one user; both the position-ordered and the label-ordered
         * lookups use this filter.
         */
        private val byKey = "package = ? AND activity = ? AND user_id = ?"

        override fun saveShortcut(shortcutRecord: ShortcutRecord) {
            // An id of 0 means the record was never saved. A nonzero id whose row is gone is
            // inserted again under a new id: a record with id 7 whose row 7 was deleted comes back
            // with a higher id, because AUTOINCREMENT never reuses ids.
            if (shortcutRecord.id != 0 && getShortcutById(shortcutRecord.id) != null) updateShortcut(shortcutRecord)
            else insertShortcut(shortcutRecord)
        }

        override fun insertShortcut(shortcutRecord: ShortcutRecord) {
            // Writes the new row id back into the record, so later saves update the row rather
            // than insert another. insertOrThrow raises SQLException instead of returning -1.
            shortcutRecord.id = writableDatabase.insertOrThrow("shortcuts", null, values(shortcutRecord)).toInt()
        }

        override fun insertShortcuts(shortcutRecords: List<ShortcutRecord>) {
            shortcutRecords.forEach(::insertShortcut)
        }

        override fun deleteShortcuts(index: List<Int>) = deleteByIds(index.toIntArray())

        override fun updateShortcut(shortcutRecord: ShortcutRecord) {
            writableDatabase.update("shortcuts", values(shortcutRecord), "id = ?", arrayOf(shortcutRecord.id.toString()))
        }

        /**
         * When several rows share the key, the one with the lowest position wins, and ties go to
         * the lowest id.
         */
        override fun findShortcut(packageName: String, activity: String, userId: Long): ShortcutRecord? =
            findShortcutsByKey(packageName, activity, userId).firstOrNull()

        override fun findShortcutsByKey(packageName: String, activity: String, userId: Long): List<ShortcutRecord> =
            query(byKey, arrayOf(packageName, activity, userId.toString()), "position, id")

        override fun findShortcutId(packageName: String, activity: String, userId: Long): Int? =
            findShortcut(packageName, activity, userId)?.id

        override fun getShortcutIds(packageName: String, userId: Long): IntArray =
            ids("package = ? AND user_id = ?", arrayOf(packageName, userId.toString())).toIntArray()

        override fun deleteById(id: Int) {
            writableDatabase.delete("shortcuts", "id = ?", arrayOf(id.toString()))
        }

        /**
         * Runs one delete statement per id, each committed on its own; an id with no row is passed
         * over.
         */
        override fun deleteByIds(ids: IntArray) = ids.forEach(::deleteById)

        override fun findShortcutsByParent(parentId: Long): List<ShortcutRecord> =
            query("parent_id = ?", arrayOf(parentId.toString()), "position, id")

        override fun getHiddenShortcuts(): List<ShortcutRecord> =
            query("id IN (SELECT id FROM hidden WHERE hidden = ?)", arrayOf("1"), "id")

        override fun getShortcutsInOrder(): List<ShortcutRecord> = query(null, null, "position, id")

        override fun findPartialShortcuts(packageName: String, userId: Long): List<PartialShortcutInfo> =
            query("package = ? AND user_id = ?", arrayOf(packageName, userId.toString()), "id").map(::partial)

        override fun getAllShortcuts(): List<ShortcutRecord> = query(null, null, "id")

        override fun findIdByPath(path: String, userId: Long): Int? =
            ids("path = ? AND user_id = ?", arrayOf(path, userId.toString())).lastOrNull()

        override fun getChildIds(id: Int): List<Int> = ids("parent_id = ?", arrayOf(id.toString()))

        override fun findMaxPosition(userId: Long): Int? =
            readableDatabase.rawQuery("SELECT MAX(position) FROM shortcuts WHERE user_id = ?", arrayOf(userId.toString()))
                .collect { if (it.isNull(0)) null else it.getInt(0) }.firstOrNull()

        /**
         * No ordering is needed because id is the primary key, so at most one row matches.
         */
        override fun getShortcutById(id: Int): ShortcutRecord? = query("id = ?", arrayOf(id.toString())).firstOrNull()

        override fun findShortcutsByName(packageName: String, activity: String, userId: Long): List<ShortcutRecord> =
            query(byKey, arrayOf(packageName, activity, userId.toString()), "label, id")

        override fun getShortcutEntries(): List<PartialShortcutInfo> = getAllShortcuts().map(::partial)

        override fun updatePosition(id: Int, position: Int) {
            writableDatabase.update("shortcuts", ContentValues().apply { put("position", position) }, "id = ?", arrayOf(id.toString()))
        }

        override fun clearShortcuts() {
            // Empties the shortcuts table only; the hidden and positions rows for those ids
            // remain.
            writableDatabase.delete("shortcuts", null, null)
        }

        override fun insertAllShortcuts(trackedRecords: List<ShortcutRecord>) = insertShortcuts(trackedRecords)
    }

    /** A feed's items, stored as the components that open them, in order. */
    inner class FeedDao {
        /**
         * Replaces one feed inside a transaction: its rows are deleted, then each item is inserted
         * with its list index as its position. If any item has no launch key, checkNotNull throws
         * and the transaction is never marked successful. endTransaction then rolls everything
         * back, so the old feed stays whole.
         */
        fun updateFeed(type: Int, kind: Int, items: List<ListItem>) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                db.delete("feeds", "type = ? AND kind = ?", arrayOf(type.toString(), kind.toString()))
                items.forEachIndexed { index, item ->
                    val key = checkNotNull(item.launchKey)
                    db.insertOrThrow("feeds", null, ContentValues().apply {
                        put("type", type)
                        put("kind", kind)
                        put("position", index)
                        put("package", key.componentName().packageName)
                        put("activity", key.componentName().className)
                        put("user_id", key.userId)
                    })
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        fun loadFeed(type: Int, kind: Int): List<ComponentKey> =
            readableDatabase.query("feeds", arrayOf("package", "activity", "user_id"), "type = ? AND kind = ?",
                    arrayOf(type.toString(), kind.toString()), null, null, "position").collect {
                // The user comes from a second key built from the package and the stored user id.
                // Rows come back in stored position order.
                ComponentKey(it.getString(0), it.getString(1), ComponentKey(it.getString(0), it.getLong(2)).user())
            }
    }

    inner class WidgetDao {
        /**
         * Reads by column index in table order and sorts by cell_y, then cell_x, so widgets come
         * out top to bottom and left to right.
         */
        fun getWidgets(): List<WidgetItem> =
            readableDatabase.query("widgets", null, null, null, null, null, "cell_y, cell_x").collect {
                WidgetItem(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3), it.getInt(4), it.getInt(5), it.getInt(6),
                        it.getInt(7), it.getString(8), it.getString(9))
            }

        /**
         * widget_id is the primary key, so adding an id that is already stored throws
         * SQLException.
         */
        fun addWidget(item: WidgetItem) {
            writableDatabase.insertOrThrow("widgets", null, ContentValues().apply {
                put("widget_id", item.widgetId)
                put("cell_x", item.cellX)
                put("cell_y", item.cellY)
                put("span_x", item.spanX)
                put("resize_percent", item.resizePercent)
                put("height_dp", item.heightDp)
                put("flags", item.flags)
                put("tile_mode", item.tileMode)
                put("package", item.packageName)
                put("class", item.className)
            })
        }

        fun updateSize(id: Long, resizePercent: Int, heightDp: Int) = update(id, ContentValues().apply {
            put("resize_percent", resizePercent)
            put("height_dp", heightDp)
        })

        fun updateFlags(id: Long, flags: Int) = update(id, ContentValues().apply { put("flags", flags) })

        fun removeWidget(id: Long) {
            writableDatabase.delete("widgets", "widget_id = ?", arrayOf(id.toString()))
        }

        /**
         * Changes nothing when no row has that id, and the caller is not told.
         */
        private fun update(id: Long, values: ContentValues) {
            writableDatabase.update("widgets", values, "widget_id = ?", arrayOf(id.toString()))
        }
    }

    inner class PositionDao {
        fun deletePosition(id: Int, parentId: Long) {
            // Removes one (id, parent) pair; the same id under other parents keeps its rows.
            writableDatabase.delete("positions", "id = ? AND parent_id = ?", arrayOf(id.toString(), parentId.toString()))
        }
    }

    inner class HiddenDao {
        fun setHidden(id: Long, hidden: Int) {
            // CONFLICT_REPLACE overwrites the row for an id that is already present, so a repeated
            // call just updates the value.
            writableDatabase.insertWithOnConflict("hidden", null, ContentValues().apply {
                put("id", id)
                put("hidden", hidden)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }
}
