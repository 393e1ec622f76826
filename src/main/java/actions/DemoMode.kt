/*
 * Holds whether the system demo mode is on in one shared instance that Device reads, plus a flag
 * that fixes the clock text. Both are volatile, so a write on one thread is seen by readers on
 * other threads.
 */
package actions

import android.content.Context
import android.provider.Settings

/** The system's demo mode, read from its global setting when the hub starts. */
class DemoMode {
    @Volatile
    var isEnabled = false

    fun load(context: Context) {
        // Only the value 1 enables demo mode; a missing setting reads as 0 and disables it.
        isEnabled = Settings.Global.getInt(context.contentResolver, "sysui_tuner_demo_on", 0) == 1
    }

    companion object {
        @JvmStatic
        val instance = DemoMode()
    }
}

object Device {
    /** Set for screenshots: the clock then always reads the same text. */
    @Volatile
    var clockTextFixed = false

    fun isInDemoMode(): Boolean = DemoMode.instance.isEnabled

    fun isClockTextFixed(): Boolean = clockTextFixed
}
