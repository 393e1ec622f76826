/*
 * Saves a shortcut item's pinned flag through the manager's pinned-state store, as a one-shot
 * suspend block that takes a CoroutineScope. `create` builds a fresh instance tied to the same
 * ChangePinnedStateCoroutine and records the scope, and `invoke` then runs that copy's
 * `invokeSuspend` directly with a Unit result. The body has no suspension point, so it finishes in
 * a single call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dralalio.launcher.shortcut

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda

@DebugMetadata(sourceFile = "ShortcutManager.kt", lineNumbers = [], methodName = "invokeSuspend", className = "dralalio.launcher.shortcut.ShortcutManager\$changeShortcutPinnedState\$1\$1")
internal class ChangePinnedStateBlock(
  private val coroutine: ChangePinnedStateCoroutine,
  completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

  private lateinit var scope: CoroutineScope

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val lambda = ChangePinnedStateBlock(coroutine, completion as Continuation<Any?>?)
    lambda.scope = value as CoroutineScope
    return lambda as Continuation<Unit>
  }

  /**
   * Each call runs a new instance from `create`, not this one, so `label` and `scope` start fresh
   * every time.
   */
  override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as Continuation<*>) as ChangePinnedStateBlock).invokeSuspend(Result.success(Unit))

  var label: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    // Only label 0 is accepted, and nothing in this class moves it off 0.
    if (label != 0) {
      throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    val itemData = coroutine.item.itemData
    val store =
      ShortcutManager.getPinnedStateStore(coroutine.manager)
    // The flag is stored under the item's data together with its component key, using whatever
    // `pinned` value the parent coroutine holds.
    store.savePinnedState(itemData, coroutine.item.componentKey, coroutine.pinned)
    return Unit
  }
}
