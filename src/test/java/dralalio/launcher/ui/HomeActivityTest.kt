/*
 * Starts the home activity in demo mode with a fixed time zone and checks the clock text in both
 * hour formats. It also checks that clock ticks are delivered across pause and resume, that a
 * time-zone change is followed, that the hour override works, and that app list rows are shown.
 * The default zone is saved when the test object is made and restored after each test, because
 * TimeZone.setDefault affects the whole JVM.
 */
package dralalio.launcher.ui

import actions.ClockPresenter
import actions.installApp
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import dralalio.launcher.core.LauncherHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val defaultZone = TimeZone.getDefault()

    @Before
    fun fixTime() {
        // Demo mode shows 2018-08-30 13:19:53 UTC, which is 09:19 in New York.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // Turns demo mode on through the global setting, before any activity is built.
        Settings.Global.putInt(app.contentResolver, "sysui_tuner_demo_on", 1)
    }

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    /**
     * The 12/24 hour setting is written before the activity is built, so setup reads it.
     */
    private fun start(hours: String) = Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, hours).let {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @Test
    fun startsAndShowsTheClock() {
        val activity = start("24").get()
        println("Home screen: clock ${activity.clockView.text}, date ${activity.dateView.text}, apps ${activity.appList.count}")
        assertEquals("09:19", activity.clockView.text.toString())
        assertEquals("Thu, Aug 30", activity.dateView.text.toString())
    }

    @Test
    fun clockFollowsHourFormatTicksZoneAndOverride() {
        assertEquals("9:19", start("12").get().clockView.text.toString())
        val controller = start("24")
        val clock = LauncherHost.get(app).clock
        var ticks = 0
        clock.addListener(object : ClockPresenter.TimeListener {
            override fun onTimeTick(millis: Long) {
                ticks++
            }
        })
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ticks)

        controller.pause()
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ticks)
        controller.resume()
        // Resuming counts one tick with no broadcast, while the tick sent during pause was not
        // counted.
        assertEquals(2, ticks)

        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"))
        shadowOf(Looper.getMainLooper()).idle()
        // Tokyo is UTC+9: 9 × 3,600,000 = 32,400,000 ms.
        assertEquals(32400000, clock.utcOffset)

        // The first toggle shows 05:00. The second shows 22:19, which is 13:19 UTC plus Tokyo's 9
        // hours.
        clock.toggleHourOverride()
        assertEquals("05:00", controller.get().clockView.text.toString())
        clock.toggleHourOverride()
        assertEquals("22:19", controller.get().clockView.text.toString())
    }

    @Test
    fun listsTheLaunchableAppsWithLabelAndIcon() {
        installApp("com.example.alpha", "Alpha")
        installApp("com.example.beta", "Beta")
        val list = start("24").get().appList
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
        // Rows are sorted before comparing, so the list's own order is not checked.
        assertEquals(listOf("Alpha", "Beta"), rows.map { it.text.toString() }.sorted())
        val size = LauncherHost.get(app).iconHelper.size
        // Each row's left compound drawable must have the icon helper's size as its width.
        rows.forEach { assertEquals(size, it.compoundDrawables[0].bounds.width()) }
    }
}
