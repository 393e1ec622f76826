/*
 * Writes launcher items into numbered grids of the home model, making each grid on first use and
 * keeping it after that, and exposes the widget table's accessor. The list-backed grid stores
 * placed entries in append order under a key made of position and order. It also tracks a
 * selection with its anchor and records the range of the batch in progress.
 */
package actions

import dralalio.launcher.core.LauncherDatabase

/** Writes items to the grids of the home model, and widgets through their table. */
class ModelWriter(private val database: LauncherDatabase) {
    private val grids = HashMap<Int, ListGridModel>()

    /**
     * The same grid object is returned for an index from its first use on.
     */
    fun grid(index: Int): ListGridModel = grids.getOrPut(index) { ListGridModel() }

    /** Appends [item] to the end of grid [gridIndex]. */
    fun addItem(item: ListItem, gridIndex: Int) {
        val grid = grid(gridIndex)
        // The insert goes at the current size with a count of 1, and the batch is then closed.
        grid.insertItem(grid.items.size, 1, item)
        grid.endBatch()
    }

    fun getWidgetDao(): LauncherDatabase.WidgetDao = database.widgetDao
}

/** A grid model kept in a list, in the order entries are appended. */
class ListGridModel : GridModel() {
    private val placed = ArrayList<LayoutItem>()
    private val selection = ArrayList<Int>()
    private var selectionAnchor = -1
    var openBatch: IntRange? = null
        private set

    override val items: List<LayoutItem>
        get() = placed

    override val visibleItems: List<LayoutItem>
        get() = placed

    override fun findItem(key: String): LayoutItem? = placed.find { it.key == key }

    override fun selectIndices(indices: List<Int>, anchor: Int) {
        // The previous selection is replaced, not extended.
        selection.clear()
        selection.addAll(indices)
        selectionAnchor = anchor
    }

    override fun appendEntry(entry: PlacedEntry) {
        // Keyed by position and order, e.g. position 3 and order 0 give "3:0"; two entries with
        // equal position and order share a key.
        placed.add(LayoutItem("${entry.position}:${entry.order}", entry))
    }

    override fun appendEntries(entries: List<PlacedEntry>) = entries.forEach(::appendEntry)

    override fun getItemId(item: LayoutItem): Long = item.entry.key.id.toLong()

    override fun getItemsInRange(start: Int, end: Int): List<ItemBounds> =
        placed.filter { it.entry.position in start until end }.map { it.entry.key }

    override fun getCellsAt(position: Int): Array<PlacedEntry?> =
        placed.filter { it.entry.position == position }.map { it.entry }.toTypedArray()

    override fun beginBatch(start: Int, count: Int) {
        // The batch covers count positions from start, e.g. start 2 and count 3 give 2..4; a count
        // of 0 gives an empty range.
        openBatch = start until start + count
    }

    override fun endBatch() {
        openBatch = null
    }

    override fun removeByKey(key: String) {
        // Removes every entry with the key, so all entries sharing a position and order are
        // removed together.
        placed.removeAll { it.key == key }
    }
}
