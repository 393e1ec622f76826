/*
 * Draws a small badge: a filled circle in the badge colour with the tinted icon on top, inset from
 * the edges. Its intrinsic size is 24 dp in pixels.
 */
package actions

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

/** An icon in [iconColor] on a round badge of [badgeColor]. */
class WidgetBadgeDrawable(context: Context, private val icon: Drawable, iconColor: Int, badgeColor: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = badgeColor }
    private val size = (24 * context.resources.displayMetrics.density).toInt()

    init {
        // mutate() keeps the tint from reaching other drawables that share the icon's state.
        icon.mutate().colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), minOf(b.width(), b.height()) / 2f, paint)
        // For 48 by 48 bounds the circle has radius 24, and the icon is inset 12 on each side,
        // leaving it 24 by 24.
        val inset = minOf(b.width(), b.height()) / 4
        icon.setBounds(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset)
        icon.draw(canvas)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        icon.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Only the circle takes this filter; the icon keeps its tint.
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
