/*
 * Declares the operations a widget container offers: reacting to size changes, looking up bounds
 * and ids by remote view id, setting, removing and listing widget items, and setting mode, padding
 * and position.
 */
package dralalio.launcher.widget

interface WidgetHost {
    fun onSizeChanged(width: Int, height: Int)
    fun getBounds(packageName: String, remoteViewId: Long): IntArray
    fun onWidgetRemoved(widget: WidgetItem?)
    fun refresh()
    fun setMode(mode: Int)
    fun getWidgets(): Array<WidgetItem?>?
    fun setWidget(widget: WidgetItem?)
    fun setPadding(padding: Int, startPadding: Int, endPadding: Int)
    fun setPosition(position: Int, offsetPx: Int)
    fun findWidgetId(remoteViewId: Long): Int?
}
