// Stand-in for the list library's RecyclerView, which is an AAR this build does not use: a
// framework ListView with the one member that the actions panel calls.
package androidx.recyclerview.widget

import android.content.Context
import android.widget.ListView

/**
 * A ListView here, unlike the library's ViewGroup.
 */
open class RecyclerView(context: Context) : ListView(context) {
    /** Scrolls the list so that [position] shows. */
    fun scrollToPosition(position: Int) {
        setSelection(position)
    }
}
