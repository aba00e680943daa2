package app.billing

import app.params.AcknowledgeParams
import donate.billing.Order

class UnackedPurchaseSync(
    private val purchases: List<Order>,
    private val session: BillingManager
) {
    fun sync() {
        purchases.filter { !it.acknowledged }.forEach { payment ->
            val consumeParams = AcknowledgeParams(3).apply { token = payment.token }
            session.client.b(consumeParams, AcknowledgeCallback(payment))
        }
    }
}
