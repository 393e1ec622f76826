/*
 * Colours the purchase background view according to the state number passed in.
 */
package dralalio.launcher.purchase.ui

import actions.HostContext
import dralalio.launcher.R

/** The purchase screen's background: one colour, another once Pro is owned. */
class PlainPurchaseBackground(host: HostContext) : PurchaseBackground(host, R.layout.purchase_background) {
    override fun onStateChanged(state: Int) {
        // Any state other than STATE_OWNED, such as the 0 that UiTheme passes when Pro is not
        // owned, gets the base colour.
        backgroundView.setBackgroundColor(if (state == STATE_OWNED) OWNED_COLOR else BASE_COLOR)
    }

    companion object {
        const val STATE_OWNED = 1
        private const val BASE_COLOR = 0xFF1F3A5F.toInt()
        private const val OWNED_COLOR = 0xFF2E7D32.toInt()
    }
}
