package app.billing

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import donate.billing.Order

/**
 * Merged callback. kind 1 (the one-argument constructor): Play's answer to acknowledging [arg],
 * an Order. kind 0: the server confirmation of the order [arg] for the BillingManager [target]
 * failed; it is logged and the purchase query may run again. kind 2: holds the pitch
 * backend [arg] and its context [target].
 */
class AcknowledgeCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
) : Function0<Unit>, AcknowledgePurchaseResponseListener {

    constructor(order: Order) : this(1, null, order)

    override fun invoke() {
        when (kind) {
            0 -> {
                val order = arg as Order
                Log.w("billing", "server confirmation failed for ${order.sku}")
                (target as BillingManager).purchasesLoading.set(false)
            }
            else -> Unit
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            (arg as Order).acknowledged = true
        } else {
            Log.w("billing", "acknowledge failed: $billingResult")
        }
    }
}
