/*
 * Identifies a launchable activity for one user by pairing its component name with a numeric user
 * id, built directly or from a launcher activity info whose user handle a resolver turns into an
 * id. Equality and hashing cover both parts, so the same activity under two users counts as two
 * entries.
 */
package actions

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo

/**
 * Pairs a [ComponentName] with a user id.
 */
class AppComponent(
        private val component: ComponentName,
        val userId: Long
) {
    constructor(packageName: String, className: String, userId: Long) : this(ComponentName(packageName, className), userId)

    constructor(userResolver: UserResolver, info: LauncherActivityInfo) : this(info.componentName, userResolver.resolveUserId(info.user))

    val packageName: String
        get() = component.packageName

    val className: String
        get() = component.className

    /**
     * The key keeps only the package name and user id, so every activity of one package for one
     * user maps to the same key.
     */
    fun toKey(): ComponentKey {
        return ComponentKey(packageName, userId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppComponent) return false
        if (component != other.component) return false
        if (userId != other.userId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = component.hashCode()
        result = 31 * result + LongHasher.hash(userId)
        return result
    }

    override fun toString(): String {
        return "Dgjn3BKzdvo7UFEd(Lgjn3BKzdvo7VVUJbg=$component, OBTv3jW8ffAjfg=$userId)"
    }

}
