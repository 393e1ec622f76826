/*
 * A single-method interface, so a lambda returning Boolean can serve as a loader.
 */
package dralalio.launcher.savesystem

/** Loads a saved launcher layout. */
fun interface SaveLoader {
    fun load(): Boolean
}
