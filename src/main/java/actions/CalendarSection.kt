/*
 * Builds a hidden calendar settings category holding a show-date switch, an events toggle and a
 * filter entry, and keeps the events entry's summary in step with its stored flag.
 * createPreference must run before any preference change reaches this section, because updateState
 * needs the saved events entry.
 */
package actions

import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

class CalendarSection(host: LauncherHost) : PrefSection(host, "KEY_SCREEN_CALENDAR") {
    /**
     * Assigned only inside createPreference; updateState dereferences it with !!, so it fails if
     * called before that.
     */
    private var calendarPref: ActionPreference? = null
    override val description: String?
        get() = null

    override fun createPreference(screen: DefaultSettings.Builder): DefaultSettings {
        val category: DefaultSettings = DefaultSettings.Builder(screen, key).apply {
            setTitle(R.string.pref_home_widget_calendar)
            setSummary(context.getString(R.string.concatenation_comma,
                    context.getString(R.string.pref_calendar_home_events),
                    context.getString(R.string.pref_show_date)))
            setIcon(R.drawable.ic_calendar_24dp)
            setEnabled(true)
            setVisible(false)

            val showDatePref = de.Maxr1998.modernpreferences.preferences.SwitchPreference("dralalio.launcher.key.SHOW_CALENDAR")
            showDatePref.setTitle(R.string.pref_show_date)
            showDatePref.summaryRes = R.string.pref_calendar_agenda_launch_tip_short
            showDatePref.defaultValue = true
            add(showDatePref)

            var pref = ActionPreference("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED").apply {
                setTitle(R.string.pref_calendar_home_events)
                setIcon(R.drawable.ic_event_24dp)
                setOnPreferenceClickListener { _, _ ->
                    host.settings.save(); false
                }
            }
            // Saved so updateState can rewrite this entry's summary later; the local variable is
            // then reused for the filter entry.
            add(pref).also { calendarPref = pref }
            pref = ActionPreference("KEY_CALENDAR_FILTER").apply {
                setTitle(R.string.pref_calendar_filter)
                setIcon(R.drawable.ic_filter_alt_24dp)
                bindPreference(R.string.pref_calendar_filter) { host.settings.refresh() }
            }
            add(pref)

            // Sets the first summary from the stored flag, which reads as disabled when the key
            // has never been saved, since the default is false.
            updateState()
        }.build()
        screen.add(category)
        return category
    }

    private fun updateState() {
        val enabled = preferences.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
        calendarPref!!.setSummary(if (enabled) R.string.state_enabled else R.string.state_disabled)
        calendarPref!!.notifyChanged()
    }

    /**
     * Only the events-enabled key refreshes the summary; any other key, including a null one, is
     * ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED" -> {
                updateState()
            }
        }
    }
}
