/*
 * Lists the visible preferences of the store's current screen as rows built in code: a bold title,
 * an optional summary and, for checkable preferences, a switch. A tap on a group opens that
 * group's screen in the store. A tap on an action row runs its listener, and the list redraws
 * unless the tap was consumed. Any other preference redraws the list when its own click reports a
 * change. A listener hears of the screen once when it is set and again on each screen change.
 */
package actions

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import common.SettingsStore
import de.Maxr1998.modernpreferences.Preference

/** Lists the visible preferences of the store's current screen and acts on their taps. */
open class PrefAdapter(private val store: SettingsStore) : BaseAdapter() {
    /** The tap on the row at [position]. */
    class Change(val position: Int, val view: View)

    interface Listener {
        fun onPreferenceChanged(group: PreferenceGroup, changed: Boolean)
    }

    /** Told of the current screen as soon as it is set, and again whenever the screen changes. */
    var listener: Listener? = null
        set(value) {
            field = value
            // changed is false for this first call and true for calls from onScreenChanged.
            value?.onPreferenceChanged(store.current, false)
        }

    private val rows: List<Preference>
        get() = store.current.preferences.filter { it.isVisible }

    fun attachTo(list: ListView) {
        // The adapter is set only when the list holds a different one, so attaching again keeps it
        // and only renews the tap listener and redraws.
        if (list.adapter !== this) list.adapter = this
        list.setOnItemClickListener { _, view, position, _ -> click(position, view) }
        notifyDataSetChanged()
    }

    fun onScreenChanged() {
        notifyDataSetChanged()
        // Rows are redrawn before the listener hears of the new screen.
        listener?.onPreferenceChanged(store.current, true)
    }

    fun click(position: Int, view: View) {
        when (val preference = getItem(position)) {
            is PreferenceGroup -> store.open(preference.key)
            is ActionPreference -> if (!preference.click(Change(position, view))) notifyDataSetChanged()
            else -> if (preference.performClick(store.preferences)) notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = rows.size

    override fun getItem(position: Int): Preference = rows[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val preference = getItem(position)
        val context = parent.context
        // Each bind points the preference's change callback at this adapter, so any change redraws
        // the list.
        preference.onChanged = { notifyDataSetChanged() }
        val active = preference.isActive(store.preferences)
        // A new row is built on every call; convertView is not reused.
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // An inactive preference shows a disabled row and a disabled switch.
            isEnabled = active
            val texts = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply {
                    text = preference.titleText(context)
                    setTypeface(typeface, Typeface.BOLD)
                })
                preference.summaryText(context, store.preferences)?.let { summary ->
                    addView(TextView(context).apply { text = summary })
                }
            }
            // Width 0 with weight 1 gives the texts all the room the switch leaves.
            addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            preference.checkedState(store.preferences)?.let { checked ->
                addView(Switch(context).apply {
                    isChecked = checked
                    isEnabled = active
                    // The switch ignores touches and focus, so the tap falls through to the list
                    // row and reaches click.
                    isClickable = false
                    isFocusable = false
                })
            }
        }
    }
}
