/*
 * Answers from the running process and the context's resources: the user handle this process runs
 * as, and the screen density in dots per inch.
 */
package dralalio.launcher.core

import android.content.Context
import android.os.Process
import android.os.UserHandle

/** The device's user profile and display, as the items need them. */
class DeviceProfile(private val context: Context) {
    fun user(): UserHandle = Process.myUserHandle()

    fun iconDensity(): Int = context.resources.displayMetrics.densityDpi
}
