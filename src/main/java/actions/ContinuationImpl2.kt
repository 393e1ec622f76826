package actions

import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class ContinuationImpl2(
    val completion: Continuation<Any?>?
) : Continuation<Any?>, CoroutineStackFrame, Serializable {
    override fun getCallerFrame(): CoroutineStackFrame? = completion as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = getStackTraceElement(this)

    // This implementation is final. This fact is used to unroll resumeWith recursion.
    final override fun resumeWith(result: Result<Any?>) {
        // This loop unrolls recursion in current.resumeWith(param) to make saner and shorter stack traces on resume
        var current = this
        var param = result
        // When the completion is another ContinuationImpl2, this loop moves up to it instead of
        // recursing. Stack depth stays constant however deep the chain is.
        while (true) {
            probeCoroutineResumed(current)
            // Invoke "resume(param)" step by step
            with(current) {
                // A frame with no completion throws here, before invokeSuspend runs.
                val completion = completion!! // fail fast when trying to resume continuation without completion
                val outcome: Result<Any?> =
                    try {
                        val outcome = invokeSuspend(param)
                        // A suspended frame returns without releasing anything, because it will be
                        // resumed later.
                        if (outcome === COROUTINE_SUSPENDED) return
                        Result.success(outcome)
                    } catch (exception: Throwable) {
                        // Exceptions become failure results and are passed up the chain rather
                        // than thrown.
                        Result.failure(exception)
                    }
                releaseIntercepted() // this state machine instance is terminating
                if (completion is ContinuationImpl2) {
                    // unrolling recursion via loop
                    current = completion
                    param = outcome
                } else {
                    // Any other completion ends the chain, so it is resumed once and the loop
                    // exits.
                    completion.resumeWith(outcome)
                    return
                }
            }
        }
    }

    @Throws(BRException::class, PVException::class)
    protected abstract fun invokeSuspend(result: Result<Any?>): Any?
    protected open fun releaseIntercepted() {

    }

    open fun create2(completion: Any?, ctx: Continuation<*>): Continuation<Unit> {
        // Subclasses must override this before calling it.
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")
    }

    override fun toString(): String {
        return "Continuation at ${getStackTraceElement() ?: this::class.java.name}"
    }


}
