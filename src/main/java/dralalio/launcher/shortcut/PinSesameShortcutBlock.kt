/*
 * Creates and stores a new pinned shortcut record from a SesameShortcut, then posts a
 * ShortcutPinnedEvent carrying that record on a fresh EventBus and returns the bus.
 * PinSesameShortcutCoroutine runs it inside `withContext(Dispatchers.IO)`. It reads the shortcut,
 * component key and action from that coroutine and later delivers the bus it gets back. The body
 * never suspends, and errors are reported instead of thrown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dralalio.launcher.shortcut

import actions.ErrorHandler
import actions.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda

@DebugMetadata(sourceFile = "ShortcutManager.kt", lineNumbers = [], methodName = "invokeSuspend", className = "dralalio.launcher.shortcut.ShortcutManager\$pinSesameShortcut\$2\$1")
internal class PinSesameShortcutBlock(
  private val coroutine: PinSesameShortcutCoroutine,
  completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

  private lateinit var scope: CoroutineScope

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val lambda = PinSesameShortcutBlock(coroutine, completion as Continuation<Any?>?)
    lambda.scope = value as CoroutineScope
    return lambda as Continuation<Unit>
  }

  override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as Continuation<*>) as PinSesameShortcutBlock).invokeSuspend(Result.success(Unit))

  private var label: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    if (label != 0) {
      throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    val manager = coroutine.manager
    val dao = manager.context.database.shortcutDao
    val bus = EventBus(manager.context)
    val factory = ShortcutRequestFactory(manager.context)
    try {
      val record = factory.createRecord(coroutine.shortcut,
      coroutine.componentKey, coroutine.action)
      // The record is marked pinned before the insert, so the stored row is already pinned.
      factory.setPinned(record, true)
      dao.insertShortcut(record)
      // The insert here gives back no id, so the row is looked up again by its path and user id.
      val id = dao.findIdByPath(record.path, record.userId)
      // A missing id throws, and the catch below handles it. In that case the row stays inserted
      // but no pinned event is posted.
      record.id = id ?: throw IllegalStateException("id is null")
      bus.post(ShortcutPinnedEvent(manager.context, record))
    } catch (e: Exception) {
      // After an error the bus is still returned, possibly with nothing posted, and the caller
      // delivers it as usual.
      ErrorHandler.handle(e)
    }
    return bus
  }
}
