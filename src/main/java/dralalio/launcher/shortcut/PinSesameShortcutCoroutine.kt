/*
 * Pins a Sesame shortcut by running PinSesameShortcutBlock on Dispatchers.IO and then delivering
 * the EventBus that the block returns, in the context that called this coroutine. `invokeSuspend`
 * is a two-state machine. With label 0 it starts the IO work and sets label to 1. If that work
 * suspends, it returns the suspension marker, and a later resume re-enters with label 1 and the
 * bus in `result`. Both paths end by calling `deliver` on the bus.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dralalio.launcher.shortcut

import actions.ComponentKey
import actions.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda

@DebugMetadata(sourceFile = "ShortcutManager.kt", lineNumbers = [171], methodName = "invokeSuspend", className = "dralalio.launcher.shortcut.ShortcutManager\$pinSesameShortcut\$2")
internal class PinSesameShortcutCoroutine(
  val manager: ShortcutManager,
  val shortcut: SesameShortcut,
  val componentKey: ComponentKey,
  val action: ShortcutAction?,
  completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

  private lateinit var scope: CoroutineScope

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val lambda = PinSesameShortcutCoroutine(manager, shortcut, componentKey, action, completion as Continuation<Any?>?)
    lambda.scope = value as CoroutineScope
    return lambda as Continuation<Unit>
  }

  /**
   * `invoke` runs a new instance carrying the same manager, shortcut, key and action, so repeated
   * calls do not share `label`.
   */
  override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as Continuation<*>) as PinSesameShortcutCoroutine).invokeSuspend(Result.success(Unit))

  /**
   * Holds the first run's scope across the suspension point.
   */
  private var savedScope: Any? = null

  private var label: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    var value: Any?
    val suspended = COROUTINE_SUSPENDED
    val label = this.label
    if (label != 0) {
      // Only states 0 and 1 exist, and any other label is rejected.
      if (label != 1) {
        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
      }
      // State 1 means the work was resumed from `withContext`, and `getOrThrow` rethrows any
      // failure stored in the result.
      value = result.getOrThrow()
    } else {
        val block = PinSesameShortcutBlock(this, null)
        savedScope = scope
        // The label is set before the work starts, so a resume after suspension takes the state-1
        // branch.
        this.label = 1
        // The database work runs on the dispatcher; this continuation resumes with the block's EventBus.
        value = suspend { withContext(Dispatchers.IO, block as suspend CoroutineScope.() -> Any?) }
          .startCoroutineUninterceptedOrReturn(this)
        // Suspension returns the marker to the caller, and the bus arrives later through `result`.
        if (value == suspended) {
          return suspended
        }
    }
    (value as EventBus).deliver()
    // The coroutine completes with Unit, and the bus is used only for delivery.
    return Unit
  }
}
