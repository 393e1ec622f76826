/*
 * Checks that ContinuationImpl2 resumes a chain of frames in a loop rather than by recursion,
 * passing each result or failure on to the next completion. It also checks that a frame with no
 * completion throws.
 */
package actions

import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

class ContinuationImpl2Test {
    private val depths = mutableListOf<Int>()

    private fun frame(completion: Continuation<Any?>?, body: (Result<Any?>) -> Any?) = object : ContinuationImpl2(completion) {
        override val context = EmptyCoroutineContext
        override fun invokeSuspend(result: Result<Any?>): Any? {
            // Stack depth is recorded on each resume. One distinct value across all three frames
            // shows that no frame resumes the next from inside its own call.
            depths += Thread.currentThread().stackTrace.size
            return body(result)
        }
    }

    @Test
    fun chainIsWalkedInALoopAndFailuresPassedUp() {
        val got = mutableListOf<Result<Any?>>()
        val top = frame(Continuation(EmptyCoroutineContext) { got += it }) { "top:" + it.getOrThrow() }
        val mid = frame(top) { "mid:" + it.exceptionOrNull()!!.message }
        // The innermost frame throws boom, mid turns that failure into mid:boom, and top prefixes
        // top:. The plain continuation receives the result exactly once.
        frame(mid) { error("boom") }.resumeWith(Result.success(0))
        assertEquals(listOf(Result.success<Any?>("top:mid:boom")), got)
        assertEquals(1, depths.distinct().size)
    }

    @Test(expected = NullPointerException::class)
    fun frameWithoutCompletionThrows() {
        frame(null) { 1 }.resumeWith(Result.success(0))
    }
}
