/*
 * Lets code refer to LauncherHost under two more names.
 */
package dralalio.launcher.core

/** The hub as the items and the clock know it. */
typealias Launcher = LauncherHost

typealias LauncherCore = LauncherHost
