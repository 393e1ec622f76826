/*
 * Applies a pinned-state change for one shortcut item to the database, posts the matching event on
 * a new EventBus and returns that bus. When pinning, it loads the shortcut record by the item's
 * bounds id, marks it pinned, writes it back and posts the item. When unpinning, it deletes the
 * position row, calls `setHidden` with the bounds' user id and 1, deletes the shortcut row and
 * posts the bounds. Any exception is passed to ErrorHandler, and the bus is still returned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dralalio.launcher.shortcut

import actions.ErrorHandler
import actions.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda

@DebugMetadata(sourceFile = "ShortcutManager.kt", lineNumbers = [], methodName = "invokeSuspend", className = "dralalio.launcher.shortcut.ShortcutManager\$changeShortcutPinnedState\$1\$2")
internal class ChangePinnedStateDatabaseCoroutine(
  private val coroutine: ChangePinnedStateCoroutine,
  completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

  private lateinit var scope: CoroutineScope

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val lambda = ChangePinnedStateDatabaseCoroutine(coroutine, completion as Continuation<Any?>?)
    lambda.scope = value as CoroutineScope
    return lambda as Continuation<Unit>
  }

  override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as Continuation<*>) as ChangePinnedStateDatabaseCoroutine).invokeSuspend(Result.success(Unit))

  private var label: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    if (label != 0) {
      throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    val bus = EventBus(coroutine.manager.context)
    val factory = ShortcutRequestFactory(coroutine.manager.context)
    val dao = coroutine.manager.context.database.shortcutDao
    try {
      if (coroutine.pinned) {
        // If no record has this id, the bus comes back with nothing posted and no update is made.
        val record = dao.getShortcutById(coroutine.item.bounds.id) ?: return bus
        // pinned is true in this branch, so this always writes true.
        factory.setPinned(record, coroutine.pinned)
        dao.updateShortcut(record)
        bus.post(coroutine.item)
      } else {
        val bounds = coroutine.item.bounds
        val database = coroutine.manager.context.database
        // The position row is removed first, then the hidden state, then the shortcut row itself.
        database.positionDao.deletePosition(bounds.id, bounds.parentId)
        database.hiddenDao.setHidden(bounds.userId, 1)
        dao.deleteById(bounds.id)
        bus.postBounds(bounds)
      }
    } catch (e: Exception) {
      // Earlier writes are not rolled back. For example, if `deletePosition` succeeds and
      // `deleteById` throws, the position row is gone but the shortcut row remains, and no bounds
      // event is posted.
      ErrorHandler.handle(e)
    }
    // The bus is returned on both the success and the failure paths, so the caller always gets a
    // bus, possibly an empty one.
    return bus
  }
}
