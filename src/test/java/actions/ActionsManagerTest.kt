/*
 * Checks the actions panel that a long press on the home app list opens. The stored pinned
 * shortcuts and the active notification become its rows, tapping a row starts that shortcut, and
 * dismissing the dialog unregisters its section. It also covers scrolling the panel, keeping and
 * clearing a pending reply, sending a smart reply through the notification's remote input, and
 * collapsing the panel.
 */
package actions

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.ListenerState
import dralalio.launcher.notification.NotificationEntry
import dralalio.launcher.notification.RankingInfo
import dralalio.launcher.shortcut.ShortcutRecord
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionsManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: LauncherHost
    private lateinit var entry: NotificationEntry

    /**
     * Stores two pinned shortcuts for com.a at positions 0 and 1, matching the order the panel
     * shows them. It then posts one notification from com.a whose Reply action carries a remote
     * input keyed "reply".
     */
    @Before
    fun storeShortcutsAndNotification() {
        installApp("com.a", "Alpha")
        host = LauncherHost.get(app)
        listOf("Compose", "Inbox").forEachIndexed { position, label ->
            host.dao.insertShortcut(ShortcutRecord(0, "app://$label", "com.a", "com.a.Main", 0, label, ShortcutRecord.FLAG_PINNED, position, 0, 0, 0))
        }
        val remoteInput = RemoteInput.Builder("reply").build()
        // The pending intent is mutable so that the reply text can be filled in when it is sent.
        val reply = Notification.Action.Builder(null, "Reply",
            PendingIntent.getBroadcast(app, 0, Intent("REPLY"), PendingIntent.FLAG_MUTABLE)).addRemoteInput(remoteInput).build()
        val notification = Notification.Builder(app, "c").setContentTitle("Hello").addAction(reply).build()
        val sbn = StatusBarNotification("com.a", "com.a", 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L)
        entry = NotificationEntry(app, sbn, RankingInfo(0, 3, true, false, null, 0L))
        host.notifications.onStateChanged(ListenerState().apply { add(entry) })
    }

    /**
     * Long-presses row 0 of the home activity's app list, then polls up to 100 times, idling the
     * main looper and sleeping 10 ms each round. The panel thus has about a second to appear, and
     * the helper fails if it never does.
     */
    private fun openPanel(): ActionsPanel {
        val list = Robolectric.buildActivity(HomeActivity::class.java).setup().get().appList
        val row = list.adapter.getView(0, null, list)
        list.onItemLongClickListener.onItemLongClick(list, row, 0, 0)
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            host.actionsManager.panel?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("No panel opened")
    }

    @Test
    fun longPressOpensThePanelWithShortcutsAndNotification() {
        val panel = openPanel()
        // Three rows: the two shortcuts, then the notification titled Hello.
        assertEquals(listOf("Compose", "Inbox", "Hello"), panel.rows.map { it.toString() })
        assertEquals(3, panel.recyclerView!!.adapter.count)
        assertTrue(host.homeScreen.panelOpened)
        val list = panel.recyclerView!!
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals("app://Inbox", shadowOf(app).nextStartedActivity.dataString)
        // The section is a dispatcher listener only while the panel is open, and dismissing the
        // dialogs removes it.
        assertTrue(panel.section in host.getDispatcher().listeners)
        host.dialogs.dismiss()
        assertFalse(panel.section in host.getDispatcher().listeners)
    }

    @Test
    fun panelRules() {
        val manager = host.actionsManager
        // With no panel open, collapsing reports false.
        assertFalse(manager.collapsePanel())
        val panel = openPanel()

        manager.scrollPanelTo(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, panel.recyclerView!!.selectedItemPosition)

        manager.storePendingReply(panel, "See you")
        // The second, empty text leaves the stored reply at "See you".
        manager.storePendingReply(panel, "")
        assertEquals("See you", manager.pendingReply!!.text)
        // The reply is tied to the component key of the panel's item.
        assertEquals((panel.getItem() as ComponentItem).componentKey, manager.pendingReply!!.target)
        manager.clearPendingReply()
        assertNull(manager.pendingReply)

        manager.sendSmartReply(entry, "On my way")
        // The smart reply goes out as a broadcast. The last broadcast carries the text under the
        // remote input key "reply".
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent)!!.getCharSequence("reply"))

        // With a panel open, collapsing returns true and hides its list.
        assertTrue(manager.collapsePanel())
        assertEquals(View.GONE, panel.recyclerView!!.visibility)
    }
}
