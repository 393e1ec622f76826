/*
 * Opens the settings dialog from a home activity and checks several behaviours: its first screen,
 * per-item summaries, moving into the calendar screen, switch toggling, the delayed widget-move
 * event, and the failure for a screen without a title. Items are found by title. Titles are read
 * from the settings store's adapter at each position of the dialog's list, and a title's index is
 * used both to fetch its summary and to click the matching row. Summaries are computed on each
 * call from the current preferences, so setting a preference and reading again needs no looper
 * step.
 */
package dralalio.launcher.settings

import actions.DefaultSettingsSupplier
import actions.WidgetMoveDoneEvent
import android.Manifest
import android.os.Looper
import android.os.SystemClock
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.widget.WidgetArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: LauncherHost
    private lateinit var dialog: SettingsDialog

    @Before
    fun openSettings() {
        host = LauncherHost.get(app)
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().openSettings()
        // The cast fails if opening settings left any other dialog as the host's shown dialog.
        dialog = host.dialogs.shown as SettingsDialog
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val list get() = dialog.recyclerView

    /**
     * The count comes from the list's adapter but the items come from the store's adapter, so both
     * must have the same length and order.
     */
    private fun titles() = (0 until list.adapter.count).map { host.settingsHolder.store.adapter.getItem(it).titleText(app).toString() }

    private fun summary(title: String) = host.settingsHolder.store.adapter.let { adapter ->
        adapter.getItem(titles().indexOf(title)).summaryText(app, host.preferences).toString()
    }

    private fun tap(title: String) {
        val position = titles().indexOf(title)
        // Builds the row view for that position and clicks it through the list, then idles so that
        // a screen change or preference write has landed.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun setPreference(key: String, value: Boolean) = host.preferences.edit().putBoolean(key, value).commit()

    @Test
    fun opensAtAGlanceWithItsSummaries() {
        assertEquals("At a glance", dialog.messageTextView.text.toString())
        assertEquals(listOf("Calendar", "Weather", "Widgets", "Media player", "Clock", "Battery", "Move home widget"), titles())
        // Weather starts disabled when nothing has been stored.
        assertEquals("Disabled", summary("Weather"))
    }

    @Test
    fun summariesFollowThePreferences() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        setPreference("dralalio.launcher.key.WEATHER_ENABLED", true)
        assertEquals("Enabled", summary("Weather"))
        setPreference("dralalio.launcher.key.WEATHER_ENABLED", false)
        assertEquals("Disabled", summary("Weather"))

        // Tapping Calendar opens its screen: the message text becomes its title, and the list
        // shows that screen's three items.
        tap("Calendar")
        assertEquals("Calendar", dialog.messageTextView.text.toString())
        assertEquals(listOf("Show date", "Upcoming events", "Calendar filter"), titles())
        setPreference("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true)
        assertEquals("Enabled", summary("Upcoming events"))
        setPreference("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
        assertEquals("Disabled", summary("Upcoming events"))
    }

    @Test
    fun switchesFlipTheirStoredBoolean() {
        // SHOW_CLOCK starts true, so the first tap stores false and the second stores true again.
        // Each read uses the opposite default, so a key that was never written would fail.
        tap("Clock")
        assertFalse(host.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true))
        tap("Clock")
        assertTrue(host.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", false))
    }

    @Test
    fun movingTheHomeWidgetPostsItsEventHalfASecondLater() {
        val events = ArrayList<Pair<Any, Long>>()
        // Each event is recorded with the uptime at which it arrived.
        host.addEventListener { events.add(it to SystemClock.uptimeMillis()) }
        val clicked = SystemClock.uptimeMillis()
        tap("Move home widget")
        assertEquals(WidgetArea.POSITION_BOTTOM, host.homeScreen.widgets.position)
        // The widget position changes at once, but the event comes from delayed work. One second
        // of idling lets it run, and it must arrive at least 500 ms after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val (event, time) = events.single()
        assertTrue(event is WidgetMoveDoneEvent && time - clicked >= 500)
    }

    @Test(expected = IllegalStateException::class)
    fun aScreenWithoutTitleFails() {
        // A DefaultSettingsSupplier passed as the changed preference is a screen without a title,
        // so running the looper throws IllegalStateException.
        dialog.onPreferenceChanged(DefaultSettingsSupplier(), true)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
