/*
 * Drives the launcher's notification listener service under Robolectric by calling its callbacks
 * directly with hand-built notifications and ranking maps. It then checks the shared notification
 * model from which the launcher reads dots, entries, updates and media controllers. The main
 * looper is idled after every callback so that the work the service queues reaches the model
 * before the assertions. Setup turns notification dots on before the service is created and
 * connected. Demo mode is switched off after each test.
 */
package dralalio.launcher.notification

import actions.DemoMode
import actions.ItemData
import android.app.Notification
import android.app.NotificationManager
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Looper
import android.os.Process
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherHost
import org.junit.After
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
class NotificationListenerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var model: NotificationModel
    private lateinit var service: NotificationListener

    /**
     * Builds a posted notification whose key comes from package and id, with a title naming both.
     * Group and summary flags let a test build a group summary with children.
     */
    private fun notification(pkg: String, id: Int, group: String? = null, summary: Boolean = false): StatusBarNotification {
        val notification = Notification.Builder(app, "c").setContentTitle("$pkg $id").setGroup(group).setGroupSummary(summary).build()
        return StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null, 0L)
    }

    /**
     * Builds a RankingMap that gives each notification the rank paired with it. The long populate
     * call fills every other ranking field with a fixed value, importance being the default level.
     */
    private fun rankings(vararg ranked: Pair<StatusBarNotification, Int>) = NotificationListenerService.RankingMap(ranked.map { (it, rank) ->
        NotificationListenerService.Ranking().apply {
            populate(it.key, rank, true, 0, 0, NotificationManager.IMPORTANCE_DEFAULT, null, null, null, null, null, true, 0, false,
                0L, false, null, null, false, false, false, null, 0, false, 0, false)
        }
    }.toTypedArray())

    /**
     * Runs the main-looper tasks due within the next 300 ms of Robolectric's clock, so delayed
     * work the service posts also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Every posting gets the same map, which ranks all the given notifications at 0, and the
     * looper is idled once after the last one.
     */
    private fun post(vararg notifications: StatusBarNotification) {
        val map = rankings(*notifications.map { it to 0 }.toTypedArray())
        notifications.forEach { service.onNotificationPosted(it, map) }
        idle()
    }

    /**
     * Item data built from an id-0 notification of the package. The tests expect it to find every
     * notification of that package whatever its id, so notifications 1 and 2 of com.a both count.
     */
    private fun key(pkg: String) = ItemData(notification(pkg, 0))

    @Before
    fun connect() {
        // Dots are enabled through the stored preference before the service starts;
        // turningDotsOffClearsEveryDot later turns off this same key.
        preferences.edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true).commit()
        model = LauncherHost.get(app).notifications
        // The looper is idled between creation and onListenerConnected so that whatever onCreate
        // queued runs first.
        service = Robolectric.buildService(NotificationListener::class.java).create().get()
        idle()
        service.onListenerConnected()
        idle()
    }

    @After
    fun leaveDemoMode() {
        // DemoMode.instance outlives a single test, so the flag is cleared here.
        DemoMode.instance.isEnabled = false
    }

    @Test
    fun postedNotificationsShowDotsUntilRemoved() {
        val b = notification("com.b", 1)
        post(notification("com.a", 1), notification("com.a", 2), b)
        assertTrue(model.hasDot(key("com.a")) && model.hasDot(key("com.b")))
        // Both com.a notifications fall into one group for the package, and load returns both of
        // them.
        assertEquals(2, service.state.getGroupFor(key("com.a"))!!.entries.size)
        assertEquals(2, model.load(LauncherHost.get(app), key("com.a")).size)

        // An empty ranking map is passed; the removal takes com.b's only notification, so only
        // that dot goes.
        service.onNotificationRemoved(b, rankings(), NotificationListenerService.REASON_CANCEL)
        idle()
        assertFalse(model.hasDot(key("com.b")))
        assertTrue(model.hasDot(key("com.a")))
    }

    @Test
    fun dismissingTheLastChildCancelsItsSummary() {
        val summary = notification("com.a", 1, "g", summary = true)
        val child = notification("com.a", 2, "g")
        // The shadow's active list must hold both notifications for the dismissal to cancel them.
        // Once the child goes, the summary has no children left and is cancelled too, so none
        // remain.
        listOf(summary, child).forEach { shadowOf(service).addActiveNotification(it) }
        post(summary, child)
        // The child's entry is picked by its system key so that the summary's entry is not
        // dismissed.
        val entry = service.state.getGroupFor(key("com.a"))!!.entries.first { it.key() == child.key }
        assertTrue(service.dismissNotification(entry))
        assertEquals(0, service.activeNotifications.size)
    }

    @Test
    fun turningDotsOffClearsEveryDot() {
        post(notification("com.a", 1), notification("com.b", 1))
        // Only the preference is written and no listener callback is called, yet both dots are
        // expected to clear after idling.
        preferences.edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false).commit()
        idle()
        assertFalse(model.hasDot(key("com.a")) || model.hasDot(key("com.b")))
    }

    @Test
    fun aChangedRankingReAddsTheEntry() {
        val a = notification("com.a", 1)
        post(a)
        // Only the rank changes, from 0 to 5. The group's single entry then reports 5, so the old
        // entry was replaced, not duplicated.
        service.onNotificationRankingUpdate(rankings(a to 5))
        idle()
        assertEquals(5, service.state.getGroupFor(key("com.a"))!!.entries.single().rankingInfo().rank)
    }

    @Test
    fun removalsInDemoModeReachTheUpdates() {
        // In demo mode the removal must still show up as the only item in model.updates, carrying
        // the removal reason as its index.
        DemoMode.instance.isEnabled = true
        val a = notification("com.a", 1)
        post(a)
        service.onNotificationRemoved(a, rankings(), NotificationListenerService.REASON_APP_CANCEL)
        idle()
        assertEquals(NotificationListenerService.REASON_APP_CANCEL, model.updates.single().getIndex())
    }

    @Test
    fun mediaSessionChangesReachTheDotController() {
        val sessions = app.getSystemService(MediaSessionManager::class.java)
        // A controller for a new session is added to the shadow session manager. After idling, the
        // dot controller and the model must each hold exactly one controller.
        shadowOf(sessions).addController(MediaController(app, MediaSession(app, "player").sessionToken))
        idle()
        assertEquals(1, service.dotController.controllers.size)
        assertEquals(1, model.mediaControllers.size)
    }
}
