/*
 * Reads build properties into constant flags once, when the object is first used, and holds a
 * tablet flag that stays false until init is called with a context.
 */
package dralalio.launcher.util

import android.content.Context
import android.os.Build

/** Flags that tell what kind of device and release this runs on. */
object DeviceType {
    @JvmField val IS_RECOVERY = Build.TAGS?.contains("recovery") == true
    @JvmField val IS_EMULATOR = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu")
    @JvmField val IS_OREO_MR1 = Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
    @JvmField val IS_OREO = Build.VERSION.SDK_INT == Build.VERSION_CODES.O
    @JvmField val IS_NOUGAT_MR1 = Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
    @JvmField val IS_NOUGAT = Build.VERSION.SDK_INT == Build.VERSION_CODES.N
    @JvmField val IS_MARSHMALLOW = Build.VERSION.SDK_INT == Build.VERSION_CODES.M

    /** Set from the configuration when the hub starts: a smallest width of 600 dp or more. */
    @JvmStatic
    var isTablet = false
        private set

    @JvmStatic
    fun init(context: Context) {
        // The cut-off is inclusive: a smallest width of 600 dp gives true and 599 dp gives false.
        // Calling init again recomputes the flag from the current configuration.
        isTablet = context.resources.configuration.smallestScreenWidthDp >= 600
    }
}
