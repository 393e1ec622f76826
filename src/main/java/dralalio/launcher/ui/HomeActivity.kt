/*
 * Builds the home screen in code: a clock and date, a widget column handed to the home screen's
 * WidgetArea, a settings button and the app list. Clicks and long clicks on a row go to the action
 * dispatcher and the actions manager, and the row text marks apps that have notification dots. The
 * activity subscribes to clock ticks and host changes in onCreate and unsubscribes in onDestroy,
 * while resume and pause start and stop the clock.
 */
package dralalio.launcher.ui

import actions.ActionDispatcher
import actions.ClockPresenter
import actions.ItemViewHolder
import actions.ListItem
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.shortcut.LaunchableItem

/** The home screen: the clock and date, the widgets, the settings and the apps. */
class HomeActivity : BaseActivity(), ClockPresenter.TimeListener {
    lateinit var clockView: TextView
        private set
    lateinit var dateView: TextView
        private set
    lateinit var appList: ListView
        private set
    /**
     * Registered with the host in onCreate and removed in onDestroy. Each host change makes the
     * list rebuild its rows, which reads dots and labels again.
     */
    private val refresher = Runnable { (appList.adapter as BaseAdapter).notifyDataSetChanged() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.DKGRAY)
        }
        clockView = TextView(this).apply {
            textSize = 48f
            setTextColor(Color.WHITE)
        }
        dateView = TextView(this).apply { setTextColor(Color.WHITE) }
        val widgets = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val settings = Button(this).apply {
            setText(R.string.settings)
            setOnClickListener { openSettings() }
        }
        appList = ListView(this).apply {
            adapter = AppsAdapter()
            // position indexes the same host.apps list that the adapter counts.
            setOnItemClickListener { _, view, position, _ -> ActionDispatcher.dispatch(host, view, apps[position]) }
            setOnItemLongClickListener { _, view, position, _ ->
                host.actionsManager.openActionFromView(apps[position], view)
                // Returning true consumes the long click, so no normal click follows it.
                true
            }
        }
        val body = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        body.addView(widgets, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        body.addView(settings)
        body.addView(appList)
        column.addView(clockView)
        column.addView(dateView)
        column.addView(body)
        container.addView(column)

        // The home screen keeps a weak reference to this activity so refreshClock can reach it
        // later.
        host.homeScreen.attach(this)
        host.homeScreen.widgets.attach(widgets)
        host.clock.addListener(this)
        host.addChangeListener(refresher)
        // Fills the clock at once rather than waiting for the first tick.
        showClock()
    }

    override fun onResume() {
        super.onResume()
        // Becoming visible re-reads the time and ticks, which shows it.
        host.clock.onVisible(System.currentTimeMillis())
    }

    override fun onPause() {
        // The clock is paused before super.onPause, the reverse of onResume's order.
        host.clock.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        host.clock.removeListener(this)
        host.removeChangeListener(refresher)
        super.onDestroy()
    }

    override fun onTimeTick(millis: Long) = showClock()

    fun showClock() {
        clockView.text = host.clock.currentText
        dateView.text = host.clock.formatCurrentDate()
    }

    /** Opens the settings at the at-a-glance screen. */
    fun openSettings() {
        val settings = host.settingsHolder
        // The dialog is shown before its store is told which screen to open.
        host.dialogs.showDialog(settings)
        settings.store.open("KEY_SCREEN_AT_A_GLANCE")
    }

    private val apps: List<LaunchableItem>
        get() = host.apps

    /**
     * Built on first use, when getView first needs a row.
     */
    private val section by lazy { AppsSection(host, ::render) }

    /** One row an app: its icon, its label, and a dot when it has notifications. */
    private fun render(item: ListItem, holder: ItemViewHolder) {
        // For example, an app labelled Mail that has notifications shows as Mail followed by a
        // space and a bullet.
        val dot = if (host.notifications.hasDot(item.key)) " \u2022" else ""
        (holder.itemView as TextView).apply {
            setTextColor(Color.WHITE)
            text = item.label + dot
            setCompoundDrawables(item.icon, null, null, null)
        }
    }

    private inner class AppsAdapter : BaseAdapter() {
        override fun getCount(): Int = apps.size

        override fun getItem(position: Int): LaunchableItem = apps[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Ignores convertView and builds a fresh row every time. The non-null assertion holds
         * because getItem never returns null.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            section.createViewHolder(getItem(position))!!.itemView
    }
}
