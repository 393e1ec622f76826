/*
 * Checks that GrayscaleBitmapDrawable draws its bitmap into its bounds unchanged while enabled,
 * and as opaque gray, lighter than the source, while disabled. It also checks that alpha and color
 * filter changes are refused.
 */
package actions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Legacy graphics mode leaves the canvas blank.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class GrayscaleBitmapDrawableTest {
    private fun drawn(enabled: Boolean): Bitmap {
        // A 2x2 bitmap, black with one red pixel at (1,0), is drawn into bounds (1,1) to (3,3) of
        // a 4x4 canvas. Source pixel (x,y) therefore lands at (x+1,y+1), and (0,0) stays
        // transparent.
        val src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK); setPixel(1, 0, Color.RED) }
        val out = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        GrayscaleBitmapDrawable(src).apply { isEnabled = enabled; setBounds(1, 1, 3, 3) }.draw(Canvas(out))
        return out
    }

    @Test
    fun drawsIntoBoundsAsIsOrDesaturatedAndLightened() {
        val plain = drawn(true)
        assertEquals(0, plain.getPixel(0, 0))
        assertEquals(Color.BLACK, plain.getPixel(1, 1))
        assertEquals(Color.RED, plain.getPixel(2, 1))
        val light = drawn(false)
        val black = light.getPixel(1, 1)
        val red = light.getPixel(2, 1)
        for (c in listOf(black, red)) {
            assertEquals(255, Color.alpha(c))
            // Equal red, green and blue channels mean no hue remains.
            assertEquals(Color.red(c), Color.green(c))
            assertEquals(Color.red(c), Color.blue(c))
        }
        // Black becomes mid gray, 127 within 2, and red comes out more than 10 brighter than that.
        assertEquals(127.0, Color.red(black).toDouble(), 2.0)
        assertTrue(Color.red(red) > Color.red(black) + 10)
    }

    @Test
    fun alphaAndColorFilterAreRefused() {
        val d = GrayscaleBitmapDrawable(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Both setters throw instead of being ignored.
        assertThrows(UnsupportedOperationException::class.java) { d.setAlpha(10) }
        assertThrows(UnsupportedOperationException::class.java) { d.setColorFilter(null) }
    }
}
