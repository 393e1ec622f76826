/*
 * Prepares app icons for display at the system's app icon size in pixels, adding the platform's
 * user badge when an icon belongs to another user.
 */
package dralalio.launcher.icon

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.UserHandle

/** Makes app icons ready to show: at the launcher's icon size, badged for other users. */
class IconHelper(private val context: Context) {
    val size: Int = context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)

    fun process(drawable: Drawable, user: UserHandle): Drawable {
        val icon = if (user == Process.myUserHandle()) drawable else context.packageManager.getUserBadgedIcon(drawable, user)
        // Sets bounds on the drawable it returns, which for this process's own user is the
        // caller's own instance.
        icon.setBounds(0, 0, size, size)
        return icon
    }
}

fun IconHelper.withBadge(drawable: Drawable, userId: Int): Drawable = process(drawable, UserHandle.of(userId))
