/*
 * Lets common code use three actions types under these names.
 */
package common

typealias ListItem = actions.ListItem

typealias PreferenceGroup = actions.PreferenceGroup

object RecyclerHolders {
    typealias RecyclerHolder = actions.RecyclerHolder
}
