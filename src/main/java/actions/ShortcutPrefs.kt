/*
 * Returns a new set on each call, holding only the platform's conversation category.
 */
package actions

import android.content.pm.ShortcutInfo

object ShortcutPrefs {
    /** The categories a shortcut gets when it names none. */
    fun defaultCategories(): Set<String> = setOf(ShortcutInfo.SHORTCUT_CATEGORY_CONVERSATION)
}
