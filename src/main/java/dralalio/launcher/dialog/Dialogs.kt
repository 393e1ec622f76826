/*
 * Defines the pieces of a dialog: a host screen with a container, a holder that keeps state and
 * makes a view per host, and the shown dialog itself. BaseDialog lays out black title text above a
 * list on a white background and adds itself to the host's container as soon as it is constructed.
 * Its dismiss takes the view out again and calls the holder's onDismiss.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A screen that dialogs can be shown in. */
interface DialogHost {
    val container: ViewGroup
    val context: Context
}

/** Holds a dialog's state; makes its view for each host it is shown in. */
abstract class DialogHolderBase {
    abstract fun createDialog(dialog: DialogHost): DialogFactory<out DialogHolderBase>

    /** Called when the dialog made by [createDialog] is gone. */
    open fun onDismiss() {
    }
}

/** A dialog shown in a host. */
interface DialogFactory<H : DialogHolderBase> {
    val holder: H
    val view: View

    fun setExpanded(expanded: Boolean)

    fun dismiss()
}

/** A dialog with a title line and a list, added to its host's container. */
open class BaseDialog<H : DialogHolderBase>(val host: DialogHost, final override val holder: H, tag: String) : DialogFactory<H> {
    val resources: Resources = host.context.resources
    val messageTextView = TextView(host.context).apply { setTextColor(Color.BLACK) }
    val recyclerView = RecyclerView(host.context)
    /**
     * Declared after the title and the list because property initializers run in declaration
     * order; placed earlier, addView would be handed null children.
     */
    final override val view: View = LinearLayout(host.context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        this.tag = tag
        addView(messageTextView)
        addView(recyclerView)
    }

    init {
        host.container.addView(view)
    }

    /** A collapsed dialog shows its title line only. */
    override fun setExpanded(expanded: Boolean) {
        // GONE also frees the list's space, so the dialog shrinks to its title.
        recyclerView.visibility = if (expanded) View.VISIBLE else View.GONE
    }

    override fun dismiss() {
        host.container.removeView(view)
        holder.onDismiss()
    }
}
