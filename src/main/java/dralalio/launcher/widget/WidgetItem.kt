/*
 * Holds one stored widget row as plain data and builds its ComponentName from package and class on
 * every read. WidgetHelper reports whether the home screen's widget area holds any tiles.
 */
package dralalio.launcher.widget

import android.content.ComponentName

/** A row of the widget table. */
data class WidgetItem(
    val widgetId: Int,
    val cellX: Int,
    val cellY: Int,
    val spanX: Int,
    val resizePercent: Int,
    val heightDp: Int,
    val flags: Int,
    val tileMode: Int,
    val packageName: String,
    val className: String
) {
    val componentName: ComponentName
        get() = ComponentName(packageName, className)
}

object WidgetHelper {
    fun hasHomeWidget(host: dralalio.launcher.core.LauncherHost): Boolean = host.homeScreen.widgets.hasWidgets()
}
