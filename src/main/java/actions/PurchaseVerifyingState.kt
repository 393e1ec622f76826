package actions

import android.view.View

/** State shown while the purchase is being verified. */
class PurchaseVerifyingState(host: HostContext) : PurchaseSheet(host) {
    /**
     * Shows the verification text and the progress circle; neither is hidden here.
     */
    override fun render() = progressText.run {
        visibility = View.VISIBLE
        text = uiSettings.getText(dralalio.launcher.R.string.purchase_loading_verification)
        progressCircle.visibility = View.VISIBLE
    }
}
