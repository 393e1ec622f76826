/*
 * Identifies where a launcher item comes from and holds its stored id and grid cell. Equality and
 * hashing use only the package and the user, so items of one app under one user match whatever
 * their component, id or cell. This lets a key built from a notification match its app's items,
 * and clear repoints one instance at another notification's app for repeated look-ups.
 */
package actions

import android.content.ComponentName
import android.os.Process
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.Launcher
import java.util.Objects

/** Where an item comes from: its package, component and user, and its stored id and cell. */
class ItemData private constructor(packageName: String?, private var user: UserHandle) {
    var packageName: String? = packageName
        private set
    /** The component the item opens; null for items that open none. */
    var component: ComponentName? = null
        private set
    var id = 0L
    var cellX = 0
    var cellY = 0

    /**
     * Without arguments, the package is null and the user is the running process's own user.
     */
    constructor() : this(null, Process.myUserHandle())

    /**
     * The package comes from the component, so this key equals any other key with the same package
     * and user.
     */
    constructor(component: ComponentName, user: UserHandle) : this(component.packageName, user) {
        this.component = component
    }

    /**
     * A placed item with no package: the user is the launcher profile's user, and the cell is the
     * one given.
     */
    constructor(launcher: Launcher, cellX: Int, cellY: Int) : this(null, launcher.profile().user()) {
        this.cellX = cellX
        this.cellY = cellY
    }

    constructor(notification: StatusBarNotification) : this(notification.packageName, notification.user)

    fun user(): UserHandle = user

    /** Points this key at the notification's app, so one instance can serve many look-ups. */
    fun clear(notification: StatusBarNotification) {
        // This changes the fields that equality and hashing use, so an instance must not be
        // repointed while it is held as a key in a hashed collection.
        packageName = notification.packageName
        user = notification.user
    }

    override fun equals(other: Any?): Boolean =
        other is ItemData && other.packageName == packageName && other.user == user

    override fun hashCode(): Int = Objects.hash(packageName, user)

    override fun toString(): String = "ItemData($packageName, $user)"
}

/** Size and place of an item, and the ids it is stored under. */
class ItemBounds(var spanX: Int, var rank: Int) {
    var id = 0
    var parentId = 0L
    var userId = 0L
}

/** An item placed on a grid: where, how wide, its bounds and its order in the batch. */
class PlacedEntry(val position: Int, val size: Int, val key: ItemBounds, val order: Int)

class LayoutItem(val key: String, val entry: PlacedEntry)
