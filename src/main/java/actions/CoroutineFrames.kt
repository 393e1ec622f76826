/*
 * Gives coroutine frames a stack-trace view. The interface walks caller frames, the resume hook
 * forwards to the standard library's probe, and the stack element is read from a frame class's
 * debug metadata. The suppressions let this file use those internal standard library members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package actions

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata

/** A frame of a coroutine's stack, as [ContinuationImpl2] reports it. */
interface CoroutineStackFrame {
    fun getCallerFrame(): CoroutineStackFrame?

    fun getStackTraceElement(): StackTraceElement?
}

/** Hands the resume on to the standard library's probe, which debug agents hook. */
fun probeCoroutineResumed(frame: Continuation<*>) = kotlin.coroutines.jvm.internal.probeCoroutineResumed(frame)

/** Where the frame stands, from its class's debug metadata; null without any. */
fun getStackTraceElement(frame: ContinuationImpl2): StackTraceElement? {
    val metadata = frame.javaClass.getAnnotation(DebugMetadata::class.java) ?: return null
    // The first recorded line is used, e.g. line numbers [42, 57] give 42; with no line numbers
    // recorded, the line is -1.
    return StackTraceElement(metadata.className, metadata.methodName, metadata.sourceFile, metadata.lineNumbers.firstOrNull() ?: -1)
}
