/*
 * Identifies an app activity under one user. Equality and hashing cover both the component and the
 * user, so it works as a map or set key. The constructors build it from names, from a user id or
 * from a LauncherActivityInfo.
 */
package actions

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import java.util.Objects

/** An activity of an app under one user. */
class ComponentKey(private val componentName: ComponentName, private val user: UserHandle) {
    /** A key for the whole package: the class name is left empty. */
    constructor(packageName: String, userId: Long) :
            this(ComponentName(packageName, ""), UserHandle.getUserHandleForUid(userId.toInt() * PER_USER_RANGE))

    constructor(user: UserHandle, componentName: ComponentName) : this(componentName, user)

    constructor(packageName: String, className: String, user: UserHandle) : this(ComponentName(packageName, className), user)

    constructor(info: LauncherActivityInfo) : this(info.componentName, info.user)

    fun componentName(): ComponentName = componentName

    fun user(): UserHandle = user

    val packageName: String
        get() = componentName.packageName

    /**
     * The user's identifier widened to Long; toString ends with it, e.g. "com.example/.Main#0".
     */
    val userId: Long
        get() = user.identifier.toLong()

    /**
     * Two keys are equal only when both component and user match, so the same activity under two
     * users gives two distinct keys.
     */
    override fun equals(other: Any?): Boolean =
        other is ComponentKey && other.componentName == componentName && other.user == user

    override fun hashCode(): Int = Objects.hash(componentName, user)

    override fun toString(): String = "${componentName.flattenToShortString()}#$userId"

    companion object {
        /**
         * The package constructor multiplies the user id by this to form a uid, e.g. user 10
         * becomes uid 1000000. The Int product stays in range only for ids up to 21474.
         */
        private const val PER_USER_RANGE = 100000
    }
}

/** An item that stands for one app component. */
typealias ComponentItem = dralalio.launcher.shortcut.LaunchableItem
