// Stand-in for the vendor's promotion service, which can't be had here. It answers that no
// promotion runs: only a test's own call sets one.
package dralalio.launcher.purchase

import com.android.billingclient.api.SkuDetails

/** A running promotion: its code, title, end time and the products at its prices. */
class PromotionOffer(val code: String, val title: String, val endTime: Long, val prices: List<SkuDetails>)

class PromotionService {
    /** The promotion that runs now; null when none does. */
    var promotion: PromotionOffer? = null
}
