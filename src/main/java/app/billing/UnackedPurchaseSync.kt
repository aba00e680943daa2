/*
 * Sends a Play Billing acknowledge request for every order not yet flagged acknowledged, each with
 * its own AcknowledgeCallback; nothing here waits for the results.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import donate.billing.Order

class UnackedPurchaseSync(
    private val purchases: List<Order>,
    private val session: BillingManager
) {
    fun sync() {
        purchases.filter { !it.acknowledged }.forEach { payment ->
            val consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(payment.token).build()
            session.client.acknowledgePurchase(consumeParams, AcknowledgeCallback(payment))
        }
    }
}
