/*
 * Subclasses PrefAdapter over a SettingsStore and names its listener type for settings code.
 */
package common

import actions.PrefAdapter

/** The settings list's adapter, as the settings dialog knows it. */
class PreferenceChange(store: SettingsStore) : PrefAdapter(store) {
    typealias Listener = PrefAdapter.Listener
}
