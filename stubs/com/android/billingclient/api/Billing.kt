// Stand-in for the billing library, which no registry serves. The client answers as the store does
// for a user who bought nothing and is offered nothing: only a test's own call adds purchases or
// products to it.
package com.android.billingclient.api

import org.json.JSONObject

/**
 * Unlike the library's client, this one needs no builder or startConnection and answers queries at
 * once, not through listeners.
 */
class BillingClient {
    val purchases = ArrayList<Purchase>()
    val skuDetails = ArrayList<SkuDetails>()

    fun queryPurchases(): List<Purchase> = purchases.toList()

    fun querySkuDetails(): List<SkuDetails> = skuDetails.toList()
}

/** A purchase, read from its JSON. */
class Purchase(json: String) {
    private val data = JSONObject(json)
    val sku: String = data.getString("productId")
    val type: String = data.optString("type", "inapp")
    val orderId: String = data.optString("orderId")
    val purchaseTime: Long = data.optLong("purchaseTime")
    val purchaseState: Int = data.optInt("purchaseState")
    val isAutoRenewing: Boolean = data.optBoolean("autoRenewing")

    companion object {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

/** A product offered for sale, read from its JSON. */
class SkuDetails(json: String) {
    private val data = JSONObject(json)
    val sku: String = data.getString("productId")
    val type: String = data.optString("type", "inapp")
    val price: String = data.getString("price")
    val priceAmountMicros: Long = data.getLong("price_amount_micros")
    val subscriptionPeriod: String = data.optString("subscriptionPeriod")
    val freeTrialPeriod: String? = data.optString("freeTrialPeriod").takeIf { it.isNotEmpty() }
}
