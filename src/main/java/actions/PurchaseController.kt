/*
 * Gathers what the purchase screen shows from a BillingClient and a PromotionService. load() reads
 * purchases into entitlements, sorts the offered SKUs into a SkuSet by billing period, and copies
 * any running promotion along with its prices. The derived properties then answer from that state
 * without calling billing again. onViewPlansClicked only flips highlightPending.
 */
package actions

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.purchase.PromotionService

enum class BillingPeriod {
    MONTHLY,
    YEARLY,
    LIFETIME
}

/** A plan's prices: yearly ([previous]), lifetime ([current]) and monthly ([alternate]). */
class SkuSet(val previous: SkuDetails? = null, val current: SkuDetails? = null, val alternate: SkuDetails? = null)

class PlanButton(val isFreeTrial: Boolean)

class Promotion(val code: String, val title: CharSequence, val endTime: Long)

interface Entitlement {
    fun getCacheKey(): String
    fun getProductType(): String
    fun getSku(): String
    fun getPurchaseTime(): Long
    fun getOrderId(): String
    val isRenewable: Boolean

    companion object {
        /**
         * Joins type, SKU and order id with colons: type subs, SKU a and order 7 give subs:a:7.
         */
        fun keyOf(entitlement: Entitlement): String =
            "${entitlement.getProductType()}:${entitlement.getSku()}:${entitlement.getOrderId()}"
    }
}

/** What the purchase screen knows from billing and promotions: the plans on offer and what was bought. */
class PurchaseController(private val billing: BillingClient, private val promotions: PromotionService) {
    var skuDetails = SkuSet()
    /** The prices a promotion offers; while it runs, [skuDetails] holds the regular prices they replace. */
    var progressCircle: SkuSet? = null
    var activePromotion: Promotion? = null
    var entitlements: List<ProductEntitlement> = emptyList()
        private set
    var highlightPending = false
        private set

    val isTrialAvailable: Boolean
        get() = listOfNotNull(skuDetails.previous, skuDetails.alternate).any { it.freeTrialPeriod != null }

    val plansAvailable: Boolean
        get() = skuDetails.previous != null || skuDetails.current != null || skuDetails.alternate != null

    val secondaryButton: PlanButton
        get() = PlanButton(isTrialAvailable)

    val isProOwned: Boolean
        get() = entitlements.any { it.isEntitled }

    /** Reads the purchases and the plans from billing, and the running promotion with its prices. */
    fun load() {
        entitlements = billing.queryPurchases().map(::entitlementOf)
        skuDetails = skuSetOf(billing.querySkuDetails())
        val promotion = promotions.promotion
        // A missing promotion clears both the promotion and its prices, so values from an earlier
        // load do not linger.
        activePromotion = promotion?.let { Promotion(it.code, it.title, it.endTime) }
        progressCircle = promotion?.let { skuSetOf(it.prices) }
    }

    private fun skuSetOf(offered: List<SkuDetails>): SkuSet {
        // Takes the first SKU for each period, so a later duplicate is ignored and SKUs with an
        // unrecognized period are dropped: P1M a, P1M b, P1Y c give yearly c, no lifetime and
        // monthly a.
        fun byPeriod(period: BillingPeriod) = offered.firstOrNull { billingPeriodOf(it.subscriptionPeriod) == period }
        return SkuSet(byPeriod(BillingPeriod.YEARLY), byPeriod(BillingPeriod.LIFETIME), byPeriod(BillingPeriod.MONTHLY))
    }

    /** Switches between the highlighted plan and all plans. */
    fun onViewPlansClicked() {
        highlightPending = !highlightPending
    }

    /** An ISO 8601 period: P1M monthly, P1Y yearly, none for a one-time purchase; null for any other. */
    fun billingPeriodOf(period: String?): BillingPeriod? = when (period) {
        "P1M" -> BillingPeriod.MONTHLY
        "P1Y" -> BillingPeriod.YEARLY
        // A blank or absent period counts as a one-time purchase; a period such as P3M gives null
        // and fills no slot.
        null, "" -> BillingPeriod.LIFETIME
        else -> null
    }

    private fun entitlementOf(purchase: Purchase): ProductEntitlement {
        // Each condition sets its own bit: purchased 1, subscription 2, auto-renewing 8, pending
        // 0x10. A purchased auto-renewing subscription gives 11, and a pending one-time purchase
        // gives 0x10.
        var flags = 0
        if (purchase.purchaseState == Purchase.PURCHASED) flags = flags or 1
        if (purchase.type == "subs") flags = flags or 2
        if (purchase.isAutoRenewing) flags = flags or 8
        if (purchase.purchaseState == Purchase.PENDING) flags = flags or 0x10
        return ProductEntitlement(purchase.type, purchase.sku, purchase.purchaseTime, purchase.orderId, null, flags)
    }
}
