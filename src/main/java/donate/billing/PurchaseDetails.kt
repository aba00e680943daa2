package donate.billing

/**
 * A purchase as the confirmation server describes it (Play's subscription/purchase resource).
 * [type] says how the plan screen shows it: 1 paid since [purchaseTime], 2 a one-time purchase
 * that was consumed, 0 a free trial.
 */
class PurchaseDetails(
    @JvmField val startTimeMillis: Long,
    @JvmField val expiryTimeMillis: Long,
    @JvmField val autoRenewing: Boolean,
    @JvmField val paymentState: Int,
    @JvmField val purchaseType: Int,
    @JvmField val acknowledgementState: Int,
) {
    @JvmField var productId: String? = null
    @JvmField var purchaseTime: Long = startTimeMillis
    /** Play's paymentState: 0 pending, 1 received, 2 free trial, 3 deferred. */
    @JvmField var status: Int = paymentState
    @JvmField var period: String? = null
    @JvmField var type: Int = when {
        paymentState == 2 -> 0
        !autoRenewing && expiryTimeMillis <= 0L -> 2
        else -> 1
    }

    override fun toString(): String =
        "PurchaseDetails(productId=$productId, start=$startTimeMillis, expiry=$expiryTimeMillis, autoRenewing=$autoRenewing, " +
            "paymentState=$paymentState, purchaseType=$purchaseType, acknowledgementState=$acknowledgementState, type=$type)"
}
