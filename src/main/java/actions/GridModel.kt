package actions

/**
 * Contract for the data model that drives a layout grid.
 */
abstract class GridModel {
    abstract val items: List<LayoutItem>

    abstract fun findItem(key: String): LayoutItem?

    abstract fun selectIndices(indices: List<Int>, anchor: Int)

    abstract fun appendEntry(entry: PlacedEntry)

    abstract fun getItemId(item: LayoutItem): Long

    abstract fun getItemsInRange(start: Int, end: Int): List<ItemBounds>

    abstract fun getCellsAt(position: Int): Array<PlacedEntry?>

    abstract fun beginBatch(start: Int, count: Int)

    abstract fun endBatch()

    /**
     * Calls [beginBatch] for [position] and [size], then stores [item] there as a single entry
     * with order 0.
     */
    open fun insertItem(position: Int, size: Int, item: ListItem?) {
        // beginBatch runs even when item is null, so the range is opened with nothing appended.
        // Neither insert method calls endBatch; closing the batch is left to the caller.
        beginBatch(position, size)
        if (item != null) {
            item.prepare()
            appendEntry(PlacedEntry(position, size, item.toBounds(), 0))
        }
    }

    /**
     * Calls [beginBatch] for [position] and [size], then stores [items] there, each entry
     * carrying its index in the list as its order.
     */
    open fun insertItems(position: Int, size: Int, items: List<ListItem>) {
        beginBatch(position, size)
        // An empty list still opens the batch but skips appendEntries. Otherwise every item is
        // prepared before the single append, with orders 0 to n-1.
        if (items.isNotEmpty()) {
            appendEntries(items.mapIndexed { index, item ->
                item.prepare()
                PlacedEntry(position, size, item.toBounds(), index)
            })
        }
    }

    abstract fun appendEntries(entries: List<PlacedEntry>)

    abstract val visibleItems: List<LayoutItem>

    abstract fun removeByKey(key: String)
}
