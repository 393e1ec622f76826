/*
 * Bundles the purchase screen's activity, sheet state and purchase controller so that its parts
 * share one object. The sheet starts expanded with height 0 until updateSheetHeight stores a new
 * height.
 */
package actions

import dralalio.launcher.ui.UiTheme
import kotlinx.coroutines.CoroutineScope

enum class SheetStyle {
    BOTTOM
}

/** The state of the purchase screen's sheet. */
class SheetController(val style: SheetStyle, val scope: CoroutineScope) {
    var isExpanded = true
    var sheetHeight = 0
}

/** What the purchase screen's parts share: its activity, its sheet and its purchases. */
class HostContext(val activity: UiTheme, val controller: SheetController, val purchaseController: PurchaseController) {
    val uiSettings: UiTheme
        get() = activity

    fun updateSheetHeight(height: Int) {
        controller.sheetHeight = height
    }
}
