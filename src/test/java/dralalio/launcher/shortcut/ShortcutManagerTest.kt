/*
 * Tests pinning and unpinning of launcher shortcuts. The shortcut manager writes rows to the
 * database and posts events to host listeners, and removal clears related rows and tells change
 * listeners. Pinning returns a coroutine Job; tests wait for it by idling the main looper in a
 * loop, because the job finishes off the main thread while events arrive on it. Events are
 * collected in arrival order, and the listener asserts that each is delivered on the main looper.
 */
package dralalio.launcher.shortcut

import actions.ComponentKey
import actions.RecyclerHolder
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.View
import dralalio.launcher.core.LauncherHost
import ninja.sesame.lib.bridge.v1.SesameShortcut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShortcutManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: LauncherHost
    private val events = ArrayList<Any>()
    private val appA = ComponentKey("com.a", "com.a.Main", Process.myUserHandle())

    @Before
    fun listen() {
        host = LauncherHost.get(app)
        host.addEventListener {
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            events.add(it)
        }
    }

    /**
     * Up to 200 rounds of idling plus a 5 ms sleep, about one second in all, before failing. The
     * idle comes first in each round so that work posted back to the main thread can let the job
     * complete.
     */
    private fun awaitJob(job: kotlinx.coroutines.Job) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (job.isCompleted) return
            Thread.sleep(5)
        }
        throw AssertionError("The job did not finish")
    }

    /**
     * Pins a shortcut with the given id for app A, passing null as the last argument, and waits
     * for the job.
     */
    private fun pin(id: String) = awaitJob(host.shortcutManager.pinSesameShortcut(SesameShortcut(id, "app://$id", id), appA, null))

    @Test
    fun pinningStoresTheShortcutAndPostsItsEvent() {
        pin("compose")
        // The row is looked up by app A's package, class and user id.
        val stored = host.dao.findShortcutsByKey("com.a", "com.a.Main", appA.userId).single()
        assertTrue(stored.isPinned)
        val event = events.single() as ShortcutPinnedEvent
        assertEquals(stored.id, event.record.id)
        // The action registry must map the event back to exactly this stored shortcut.
        assertEquals(listOf(stored.id), host.actionRegistry.shortcutsFor(event).map { it.id })
    }

    @Test
    fun aShortcutWhoseIdIsNotFoundIsReportedAndNotPosted() {
        // The trigger deletes every shortcut row right after it is inserted, so the manager finds
        // no id. It logs that failure under the Launcher tag and posts no event.
        host.database.writableDatabase.execSQL(
            "CREATE TRIGGER lost AFTER INSERT ON shortcuts BEGIN DELETE FROM shortcuts WHERE id = NEW.id; END")
        pin("lost")
        assertTrue(events.isEmpty())
        assertEquals("id is null", ShadowLog.getLogsForTag("Launcher").single().throwable.message)
    }

    @Test
    fun pinnedStateChangesTheRowOrRemovesIt() {
        pin("inbox")
        val item = events.removeAt(0) as ShortcutPinnedEvent
        // Setting flags to 0 marks the row unpinned directly in the database.
        host.dao.updateShortcut(item.record.apply { flags = 0 })
        assertFalse(host.dao.findPartialShortcuts("com.a", appA.userId).single().isPinned)

        // Pinning again reposts the same event object, and the pinned-state store then agrees.
        awaitJob(host.shortcutManager.changeShortcutPinnedState(item, true))
        assertTrue(host.dao.findPartialShortcuts("com.a", appA.userId).single().isPinned)
        assertTrue(events.removeAt(0) === item)
        assertTrue(ShortcutManager.getPinnedStateStore(host.shortcutManager).isPinned(item.itemData, item.componentKey))

        val db = host.database.writableDatabase
        // A positions row for the item's bounds, so that unpinning has one to delete.
        db.execSQL("INSERT INTO positions VALUES (?, ?, 3)", arrayOf(item.bounds.id, item.bounds.parentId))
        // Unpinning deletes the shortcut and posts the item's bounds as the event. It also removes
        // the position row and leaves a row in hidden, keyed by the user id, with hidden = 1.
        awaitJob(host.shortcutManager.changeShortcutPinnedState(item, false))
        assertNull(host.dao.getShortcutById(item.record.id))
        assertTrue(events.single() === item.bounds)
        fun count(sql: String, id: Long) = db.rawQuery(sql, arrayOf(id.toString())).use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, count("SELECT COUNT(*) FROM positions WHERE id = ?", item.bounds.id.toLong()))
        assertEquals(1, count("SELECT hidden FROM hidden WHERE id = ?", item.bounds.userId))
    }

    @Test
    fun clickingTheRemovalControlDeletesTheRowAndTellsTheLauncher() {
        pin("drafts")
        val item = events.single() as ShortcutPinnedEvent
        var told = false
        host.addChangeListener { told = true }
        val view = View(app)
        // The click is expected to delete the row and notify change listeners before it returns;
        // the view only fills the holder.
        host.shortcutManager.removalController(item).onClick(RecyclerHolder(view), view)
        assertNull(host.dao.getShortcutById(item.record.id))
        assertTrue(told)
    }
}
