/*
 * Gives each named theme color a fixed ARGB value through getColor.
 */
package dralalio.launcher.util

enum class ThemeColors(private val color: Int) {
    ACCENT(0xFF3F7FBF.toInt());

    fun getColor(): Int = color
}
