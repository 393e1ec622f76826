// Stand-in for the Sesame bridge library, which no registry serves: only the members this
// launcher calls, as plain values.
package ninja.sesame.lib.bridge.v1

/** A shortcut that Sesame offers: its id, the address it opens and its label. */
class SesameShortcut(val id: String, val uri: String, val displayLabel: String)

/** An action of a Sesame shortcut; its address replaces the shortcut's own. */
class ShortcutAction(val uri: String)
