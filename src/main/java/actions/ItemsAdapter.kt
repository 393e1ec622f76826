/*
 * An adapter for list views that keeps its items sorted by their natural order and redraws only
 * when a submitted list differs. Each item names its layout. getView reuses a row's holder, stored
 * in the view's tag, only when that holder was made for the same layout; otherwise it inflates a
 * new row. It then binds the item to the holder.
 */
package actions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

interface Diffable<T> : Comparable<T> {
    fun isSameItem(item: T): Boolean
    fun isContentSame(item: T): Boolean
    val layoutRes: Int
}

/** Shows one item in a view inflated from the item's layout. */
abstract class BaseHolder<T>(val view: View) {
    var viewType = 0
    private var item: T? = null

    abstract fun bind(item: T)

    fun bindItem(item: T) {
        // Stored before bind, so click handlers set up in bind already see this item.
        this.item = item
        bind(item)
    }

    /** Runs [action] with the bound item when [target] is tapped. */
    fun bindClick(target: View, action: (View, T) -> Unit) {
        // The item is read at tap time, so a reused row acts on the item bound last; before any
        // bind, a tap does nothing.
        target.setOnClickListener { view -> item?.let { action(view, it) } }
    }
}

/** A list of items kept in their order; each shows through a holder made for its layout. */
abstract class ItemsAdapter<T : Diffable<T>>(private val itemClass: Class<T>) : BaseAdapter() {
    private var items: List<T> = emptyList()
    private val differ = Differ()

    inner class Differ {
        /** Takes [list] in the items' order; the list is shown again only when it changed. */
        fun submitList(list: List<T>) {
            val sorted = list.sorted()
            // Two lists match when they have the same size and each pair at the same position is
            // the same item with the same content. For example, a shuffled copy of the current
            // list sorts back into the same order and counts as unchanged.
            val same = sorted.size == items.size &&
                    sorted.zip(items).all { (new, old) -> new.isSameItem(old) && new.isContentSame(old) }
            // The new list is kept even when unchanged, so later reads see the newest instances.
            items = sorted
            if (!same) notifyDataSetChanged()
        }
    }

    fun differ(): Differ = differ

    abstract fun onCreateViewHolder(view: View, viewType: Int): BaseHolder<out T>

    override fun getCount(): Int = items.size

    /**
     * The cast throws ClassCastException for an element that is not of itemClass.
     */
    override fun getItem(position: Int): T = itemClass.cast(items[position])

    override fun getItemId(position: Int): Long = position.toLong()

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // A row made for another layout is not reused. For example, a holder made for layout A is
        // skipped for an item of layout B, and a new view is inflated.
        val reused = (convertView?.tag as? BaseHolder<*>)?.takeIf { it.viewType == item.layoutRes }
        val holder = reused ?: onCreateViewHolder(
            LayoutInflater.from(parent.context).inflate(item.layoutRes, parent, false), item.layoutRes
        ).also {
            it.viewType = item.layoutRes
            // Storing the holder in the tag lets the next getView for this view find it.
            it.view.tag = it
        }
        (holder as BaseHolder<T>).bindItem(item)
        return holder.view
    }
}
