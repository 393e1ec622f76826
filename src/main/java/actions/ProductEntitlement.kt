/*
 * Holds one purchase record and derives its status from bits of flags: 1 purchased, 2 renewable, 8
 * auto-renewing, 0x10 pending, 0x20 trial, 0x80 expired. The cache key appends the raw flags, so
 * records that differ only in flags get distinct keys.
 */
package actions

class ProductEntitlement(
    private val productType: String,
    private val sku: String,
    private val purchaseTime: Long,
    private val orderId: String,
    val jwt: String?,
    private var flags: Int
) : Entitlement {
    val isTrial: Boolean get() = flags and 0x20 == 0x20
    val isPending: Boolean get() = flags and 0x10 == 0x10

    override fun getCacheKey(): String = Entitlement.keyOf(this) + "--F" + flags
    override fun getProductType(): String = productType
    override fun getSku(): String = sku
    override fun getPurchaseTime(): Long = purchaseTime
    override fun getOrderId(): String = orderId

    /**
     * A sku starting with "test" counts as expired whether or not the 0x80 bit is set.
     */
    val isExpired: Boolean get() = flags and 0x80 == 0x80 || isTestPurchase
    override val isRenewable: Boolean get() = flags and 2 == 2
    val isPurchased: Boolean get() = flags and 1 == 1
    val isAutoRenewing: Boolean get() = flags and 8 == 8
    /**
     * Example: flags 3 with a non-test sku is entitled; flags 0x13 is not, because the pending bit
     * is set.
     */
    val isEntitled: Boolean get() = isPurchased && isRenewable && !isPending && !isExpired
    val isTestPurchase: Boolean get() = sku.startsWith("test")
    val flagBits: Int get() = flags
    override fun toString(): String {
        return "PE(sku='$sku', jwtNotNull=${jwt != null}, flags=$flags)"
    }

}
