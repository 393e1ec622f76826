/*
 * Lets a settings section build its preferences under a key and listen for shared-preference
 * changes. A section reads context and preferences from the host once, when it is constructed. It
 * builds its screen through createPreference or buildScreen. On register() it adds itself, and
 * then each sub-section depth first, as a change listener on those preferences. GlanceHelper
 * builds the calendar section's rows into its own screen, then adds a row that opens the
 * calendar's screen by its key.
 */
package actions

import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.core.LauncherHost
import de.Maxr1998.modernpreferences.Preference

/**
 * A part of the settings that builds its screen under [key] and follows the preferences while it
 * is registered. A section overrides one of [createPreference] and [buildScreen]; each falls back
 * on the other.
 */
abstract class PrefSection(protected val host: LauncherHost, val key: String) : SharedPreferences.OnSharedPreferenceChangeListener {
    val context: Context = host.context
    val preferences: SharedPreferences = host.preferences

    open val description: String?
        get() = null
    open val helpUrl: String? = null
    open val subSections: List<PrefSection>
        get() = emptyList()

    /**
     * Casts to PrefScreen.Builder, so a section that only overrides buildScreen throws
     * ClassCastException when handed any other kind of builder.
     */
    open fun createPreference(screen: DefaultSettings.Builder): DefaultSettings = buildScreen(screen as PrefScreen.Builder)

    open fun buildScreen(builder: PrefScreen.Builder): PrefScreen = createPreference(builder) as PrefScreen

    /** Shows [summaryRes], formatted with [extra] when there is one, under the preference's title. */
    fun registerPreference(preference: Preference, summaryRes: Int, extra: Any? = null) {
        // With no extra the resource id itself is set; otherwise the string is formatted with
        // extra as its single argument.
        if (extra == null) preference.setSummary(summaryRes) else preference.summary = context.getString(summaryRes, extra)
    }

    fun register() {
        preferences.registerOnSharedPreferenceChangeListener(this)
        subSections.forEach { it.register() }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
    }

    protected fun isWeatherAvailable(): Boolean = host.weatherController.isAvailable

    /** Moves the home widget to the other end of the home screen. */
    protected fun moveHomeWidget() {
        host.homeScreen.widgets.moveToNextPosition()
    }
}

/** The rows at the top of the at-a-glance screen: the calendar, whose screen opens from here. */
class GlanceHelper(host: LauncherHost) : PrefSection(host, "KEY_GLANCE_HELPER") {
    private val calendar = CalendarSection(host)

    /**
     * Listing the calendar here makes register() subscribe it too; it is the same instance whose
     * rows buildScreen adds.
     */
    override val subSections: List<PrefSection>
        get() = listOf(calendar)

    override fun buildScreen(builder: PrefScreen.Builder): PrefScreen {
        calendar.createPreference(builder)
        builder.add(ActionPreference("KEY_OPEN_CALENDAR").apply {
            setTitle(dralalio.launcher.R.string.pref_home_widget_calendar)
            setIcon(dralalio.launcher.R.drawable.ic_calendar_24dp)
            setOnClickListener { _, _ -> host.settingsHolder.store.open(calendar.key) }
        })
        return builder.build()
    }
}
