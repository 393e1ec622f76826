/*
 * Draws a bitmap stretched to the drawable's bounds and, when disabled, paints it through a
 * desaturating, lightening filter. Setting isEnabled swaps the paint's color filter and redraws
 * only on an actual change. The filter is built once in the companion and shared by every
 * instance. Outside color filters and alpha are refused, so callers cannot replace the filter
 * isEnabled controls.
 */
package actions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

open class GrayscaleBitmapDrawable(val bitmap: Bitmap) : Drawable() {
    protected val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /** When false, the bitmap is drawn desaturated and lightened through a shared filter. */
    var isEnabled = true
        set(enabled) {
            // Assigning the current value again leaves the filter alone and triggers no redraw.
            if (field != enabled) {
                field = enabled
                paint.colorFilter = if (enabled) null else grayFilter
                invalidateSelf()
            }
        }

    override fun draw(canvas: Canvas) {
        // A null source rectangle draws the whole bitmap, scaled to fill the current bounds.
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height

    override fun getMinimumWidth(): Int = bounds.width()

    override fun getMinimumHeight(): Int = bounds.height()

    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    companion object {
        /**
         * Lazy, so the matrix is built on the first disable and then reused.
         */
        private val grayFilter: ColorFilter by lazy { createColorFilter() }

        private fun createColorFilter(): ColorFilter {
            val brightness = 0f

            return if (1.0f <= brightness && 0.5f > brightness) {
                PorterDuffColorFilter(Color.argb(127.5f.toInt(), 255, 255, 255), PorterDuff.Mode.SRC_ATOP)
            } else {
                // With brightness 0 this branch runs: RGB is first halved and raised by 127.5,
                // then desaturated, so black becomes gray 127.5 and white stays 255.
                val brightnessMatrix = ColorMatrix()
                val saturationMatrix = ColorMatrix()
                saturationMatrix.setSaturation(0.0f)
                if (0.5f > brightness) {
                    val array = brightnessMatrix.array
                    // Indices 0, 6 and 12 scale red, green and blue; 4, 9 and 14 add offsets to
                    // them.
                    array[0] = 0.5f
                    array[6] = 0.5f
                    array[12] = 0.5f
                    array[4] = 127.5f
                    array[9] = 127.5f
                    array[14] = 127.5f
                    saturationMatrix.preConcat(brightnessMatrix)
                }
                ColorMatrixColorFilter(saturationMatrix)
            }
        }
    }
}
