/*
 * Fills the plan sheet's three buttons with prices and reports whether its small divider is shown.
 */
package dralalio.launcher.purchase.ui

import actions.HostContext
import actions.PurchasePlanSheet
import android.view.View
import dralalio.launcher.R

/** The plan sheet: the yearly, monthly and lifetime prices in its three buttons. */
class PlanSheet(host: HostContext) : PurchasePlanSheet(host) {
    /**
     * Read from the view each time, so it follows later visibility changes. Only VISIBLE counts;
     * INVISIBLE and GONE do not.
     */
    override val isDividerVisible: Boolean
        get() = sheetView.findViewById<View>(R.id.divider_button_small).visibility == View.VISIBLE

    override fun showPrices(yearly: CharSequence, monthly: CharSequence, lifetime: CharSequence) {
        primaryButton.text = yearly
        secondaryButton.text = monthly
        tertiaryButton.text = lifetime
    }
}
