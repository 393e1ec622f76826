/*
 * Looks up UserManager on every call and returns the serial number it reports for the given
 * handle.
 */
package actions

import android.content.Context
import android.os.UserHandle
import android.os.UserManager

/** Turns user handles into the stable serial numbers stored with items. */
class UserResolver(private val context: Context) {
    fun resolveUserId(user: UserHandle): Long = context.getSystemService(UserManager::class.java).getSerialNumberForUser(user)
}
