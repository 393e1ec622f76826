/*
 * Wraps Kotlin's lazy delegates: one with no locking, one with the default synchronized mode.
 */
package dralalio.launcher.util

object LazyUtil {
    /** Unsynchronized: for values made and read on one thread. */
    fun <T> fastLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)
}
