/*
 * Provides mostly one-line wrappers around Kotlin collections, Android resources and logging, plus
 * an insets helper and a word wrapper. The three error helpers all log through ErrorLog at error
 * level.
 */
package actions

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.WindowInsets

object Lists {
    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()
}

object CollectionUtils {
    fun <T> empty(): List<T> = emptyList()

    fun <T> singleton(item: T): List<T> = listOf(item)
}

object LongHasher {
    /**
     * Folds the high 32 bits into the low ones before truncating: 0x100000001 hashes to 0, since
     * its high and low words are both 1.
     */
    fun hash(value: Long): Int = (value xor (value ushr 32)).toInt()
}

object MathUtils {
    /**
     * clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
     */
    fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value
}

/** Item ids: the clock in nanoseconds, so items made in one millisecond still differ. */
object Clock {
    fun now(): Long = System.nanoTime()
}

/** The one place errors are reported; the other reporters hand on to it. */
object ErrorLog {
    fun report(e: Throwable) {
        Log.e("Launcher", "Reported error", e)
    }
}

object ErrorHandler {
    fun handle(e: Throwable) = ErrorLog.report(e)
}

object IntentFlagHelper {
    fun reportError(e: Throwable) = ErrorLog.report(e)
}

fun Throwable.reportError() = ErrorLog.report(this)

object ColorResolver {
    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}

/**
 * A null drawable throws NullPointerException here instead of being returned, unlike
 * ColorResolver.getDrawable.
 */
fun Context.drawable(id: Int): Drawable = getDrawable(id)!!

fun Context.color(id: Int): Int = getColor(id)

fun Context.resolveColor(id: Int): Int = getColor(id)

fun density(context: Context): Float = context.resources.displayMetrics.density

fun dimension(context: Context, id: Int): Float = context.resources.getDimension(id)

/** Calls [listener] with each new inset and the padding the view had when this was set. */
fun setInsetsListener(view: View, listener: (View, WindowInsets, Rect, Any?) -> Unit) {
    // The padding is captured once, so each call sees the view's original padding even after the
    // listener has changed it, letting insets be added without piling up.
    val padding = Rect(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
    view.setOnApplyWindowInsetsListener { v, insets ->
        listener(v, insets, padding, null)
        // The insets are passed on unconsumed; the fourth listener argument is always null.
        insets
    }
}

object TextWrapper {
    /** Breaks [text] at spaces so that no line is longer than [width] characters. */
    fun wrap(text: CharSequence, width: Int): CharSequence {
        val out = StringBuilder()
        var lineLength = 0
        for (word in text.split(' ')) {
            // A word longer than width still gets a line of its own, unbroken; for width 5, "aa bb
            // cc" becomes "aa bb" and "cc".
            if (lineLength > 0 && lineLength + 1 + word.length > width) {
                out.append('\n')
                lineLength = 0
            } else if (lineLength > 0) {
                out.append(' ')
                lineLength++
            }
            out.append(word)
            lineLength += word.length
        }
        return out
    }
}
