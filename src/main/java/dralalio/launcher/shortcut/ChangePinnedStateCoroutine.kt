/*
 * Runs a shortcut's pinned-state change as a suspend lambda: ShortcutManager launches it, create
 * gives each start its own instance bound to the scope, and invokeSuspend walks its steps by
 * label. Each step runs a block on Dispatchers.IO. When the block suspends, COROUTINE_SUSPENDED is
 * returned and this object is later resumed with the block's result at the next label. The last
 * result must be an EventBus, which is delivered before completion. The file-level suppression
 * lets the code use the coroutine runtime's internal classes such as SuspendLambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dralalio.launcher.shortcut

import actions.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda

@DebugMetadata(sourceFile = "ShortcutManager.kt", lineNumbers = [], methodName = "invokeSuspend", className = "dralalio.launcher.shortcut.ShortcutManager\$changeShortcutPinnedState\$1")
internal class ChangePinnedStateCoroutine(
  val manager: ShortcutManager,
  val item: ShortcutPinnedEvent,
  val pinned: Boolean,
  completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

  /**
   * Set in create; an instance built directly through the constructor leaves it unset.
   */
  private lateinit var scope: CoroutineScope

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val lambda = ChangePinnedStateCoroutine(manager, item, pinned, completion as Continuation<Any?>?)
    lambda.scope = value as CoroutineScope
    return lambda as Continuation<Unit>
  }

  override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as Continuation<*>) as ChangePinnedStateCoroutine).invokeSuspend(Result.success(Unit))

  private var label: Int = 0

  /**
   * Label 0 saves the pinned state, label 1 changes the database, label 2 has the database
   * block's EventBus in result and delivers it back on the caller's thread.
   */
  override fun invokeSuspend(result: Result<Any?>): Any? {
    val suspended = COROUTINE_SUSPENDED
    var value: Any?
    when (label) {
      0 -> {
        // Set before the block starts, so a later resume enters branch 1.
        label = 1
        value = suspend { withContext(Dispatchers.IO, ChangePinnedStateBlock(this, null) as suspend CoroutineScope.() -> Any?) }
          .startCoroutineUninterceptedOrReturn(this)
        if (value == suspended) {
          return suspended
        }
        // The block finished without suspending, so the next step runs at once on this thread.
        return invokeSuspend(Result.success(value))
      }
      1 -> {
        // Rethrows a failure from the first step, which ends the coroutine with that failure.
        result.getOrThrow()
        label = 2
        value = suspend { withContext(Dispatchers.IO, ChangePinnedStateDatabaseCoroutine(this, null) as suspend CoroutineScope.() -> Any?) }
          .startCoroutineUninterceptedOrReturn(this)
        if (value == suspended) {
          return suspended
        }
      }
      2 -> value = result.getOrThrow()
      else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    (value as EventBus).deliver()
    return Unit
  }
}
