package dralalio.launcher.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun startsAndShowsTheClock() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val clock = activity.clockView.text.toString()
        println("Home screen: clock ${clock}, date ${activity.dateView.text}, apps ${activity.appList.count}")
        assertTrue(clock, clock.matches(Regex("\\d{1,2}:\\d{2}")))
        assertEquals(activity.host.clock.currentText.toString(), clock)
    }
}
