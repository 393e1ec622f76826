/*
 * Builds a collapsible, initially hidden settings screen for the home-screen glance area, nesting
 * the screen from GlanceHelper and adding weather, widget, media-player, clock, battery and
 * move-widget entries. The weather entry is kept in a field so that its summary can be recomputed
 * when the screen is built and again whenever the weather-enabled preference changes. Clicking the
 * move entry moves the home widget, refreshes the clock, then posts a completion event on the
 * host's coroutine scope half a second later.
 */
package actions

import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.widget.WidgetHelper
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GlanceSettings(
    host: LauncherHost
) : PrefSection(host, "KEY_SCREEN_AT_A_GLANCE") {
    /**
     * The same instance is built into this screen and also returned as the only sub-section.
     */
    private val glanceHelper = GlanceHelper(host)
    /**
     * Null until buildScreen runs, so updateWeatherState does nothing before then because of the
     * safe call.
     */
    private var weatherPref: ActionPreference? = null

    inner class MoveWidgetListener : ActionPreference.OnPreferenceClickListener {
        override fun onClick(preference: ActionPreference, change: PrefAdapter.Change): Boolean {
            moveHomeWidget()
            host.homeScreen.refreshClock()
            // Post the event after a short delay
            host.launch {
                // The delay runs inside the launched coroutine, so onClick returns at once and the
                // event arrives about 500 ms later.
                delay(500)
                host.eventBus.post(WidgetMoveDoneEvent())
            }
            return false
        }
    }

    private fun updateWeatherState() {
        weatherPref?.apply {
            setSummary(
                if (preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && isWeatherAvailable()) {
                    R.string.state_enabled
                } else {
                    R.string.state_disabled
                }
            )
            refresh()
        }
    }

    override val helpUrl: String? = null
    override val subSections get() = CollectionUtils.singleton<PrefSection>(glanceHelper)

    override fun buildScreen(builder: PrefScreen.Builder): PrefScreen {
        val section = PrefScreen.Builder(builder, key)
        section.apply {
            setTitle(R.string.pref_category_home_widget)
            setSummary(R.string.pref_category_home_widget_summary_v2)
            setIcon(R.drawable.ic_at_a_glance_24dp)
            isVisible = false
            isCollapsible = true

            glanceHelper.buildScreen(this)

            // Assigned to the field before being added, so later preference changes update this
            // same object; the non-null assertion on the add relies on this assignment.
            weatherPref = ActionPreference("KEY_WEATHER").apply {
                setTitle(R.string.pref_weather)
                setIcon(R.drawable.ic_filter_drama_24dp)
                setOnClickListener { _, _ -> host.weatherController.refresh(); false }
            }
            add(weatherPref!!)
            add(
                ActionPreference("KEY_WIDGETS").apply {
                    setTitle(host.widgetHost.title)
                    setIcon(R.drawable.ic_widgets_24dp)
                    setOnClickListener { _, _ ->
                        if (WidgetHelper.hasHomeWidget(host)) {
                            moveHomeWidget()
                        }
                        false
                    }
                }
            )
            add(
                SwitchPreference("dralalio.launcher.key.SHOW_MEDIA_PLAYER").apply {
                    defaultValue = true
                    titleRes = R.string.pref_media_player
                    summaryRes = R.string.pref_media_player_summary
                    summaryDisabledRes = R.string.pref_media_player_summary_disabled
                    // Ties this switch to the notification-dots key, so its enabled state follows
                    // that preference.
                    dependency = "dralalio.launcher.key.NOTIFICATION_DOTS"
                }
            )
            add(
                SwitchPreference("dralalio.launcher.key.SHOW_CLOCK").apply {
                    titleRes = R.string.pref_show_clock
                    defaultValue = true
                    // The value is computed once, when the screen is built. It is true only
                    // when the home screen has no widgets, and it does not follow later widget
                    // changes.
                    enabled = !host.homeScreen.widgets.hasWidgets()
                    summaryDisabledRes = R.string.pref_show_clock_summary_disabled_by_widget
                }
            )
            add(
                SwitchPreference("dralalio.launcher.key.SHOW_BATTERY").apply {
                    titleRes = R.string.pref_show_battery
                    registerPreference(this, R.string.pref_show_battery, extra = null)
                }
            )
            add(
                ActionPreference("KEY_MOVE_HOME_WIDGET").apply {
                    setTitle(R.string.pref_move_home_widget)
                    setOnClickListener(MoveWidgetListener())
                }
            )
        }
        // Must run after weatherPref is assigned; called earlier, it would find the field null and
        // leave the summary unset.
        updateWeatherState()
        // The built screen is added to the parent builder and also returned to the caller.
        return section.build().also { builder.add(it) }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Only the weather-enabled key is handled; a null key matches nothing and is ignored.
        if (key == "dralalio.launcher.key.WEATHER_ENABLED") {
            updateWeatherState()
        }
    }
}
