/*
 * Holds the active notifications, grouped by app key in the order each app first appeared, and
 * reports every group it adds to, shrinks or empties to one listener. Entries are matched by
 * NotificationEntry equality, which compares notification keys, so a repost replaces the old entry
 * in place.
 */
package dralalio.launcher.notification

import actions.ItemData

/** The active notifications, grouped by the app they belong to. */
class ListenerState {
    class Group(val key: ItemData) {
        val entries = ArrayList<NotificationEntry>()
    }

    interface Listener {
        fun onGroupChanged(group: Group)
    }

    private val groups = LinkedHashMap<ItemData, Group>()
    private var listener: Listener? = null

    fun setCallback(listener: Listener?) {
        this.listener = listener
    }

    /**
     * This is a live view of the map's values, so callers that keep it see later changes.
     */
    fun getGroups(): Collection<Group> = groups.values

    fun getGroupFor(key: ItemData): Group? = groups[key]

    /** Adds the entry, or replaces the one with its key. */
    fun add(entry: NotificationEntry) {
        val group = groups.getOrPut(entry.parentKey()) { Group(entry.parentKey()) }
        val index = group.entries.indexOf(entry)
        if (index >= 0) group.entries[index] = entry else group.entries.add(entry)
        listener?.onGroupChanged(group)
    }

    /** Removes the entry; a group left empty goes too. */
    fun remove(entry: NotificationEntry) {
        val group = groups[entry.parentKey()] ?: return
        // An entry that is not in the group changes nothing and sends no callback.
        if (!group.entries.remove(entry)) return
        if (group.entries.isEmpty()) groups.remove(group.key)
        // The group is reported even after it has left the map, with no entries, so listeners can
        // drop its dot.
        listener?.onGroupChanged(group)
    }

    /** Empties the state; each group it held is reported as changed, now empty. */
    fun reset() {
        val cleared = groups.values.toList()
        groups.clear()
        cleared.forEach {
            it.entries.clear()
            listener?.onGroupChanged(it)
        }
    }
}
