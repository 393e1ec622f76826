/*
 * Holds the request type that puts one placed shortcut at a new position.
 */
package common

import actions.PlacedEntry

object ShortcutOrders {
    /** Moves the shortcut placed as [item] to [position]. */
    class ShortcutOrder(val item: PlacedEntry, val position: Int)
}
