/*
 * Acknowledges each order that is not yet acknowledged, sending one acknowledgePurchase request
 * per order through the manager's client with an AcknowledgeCallback for that order.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import donate.billing.Order

suspend fun BillingManager.subscribeTopics(items: Iterable<Order?>) {
    val unacknowledged = ArrayList<Order>();
    for (purchase in items) {
        // Entries must be non-null; the !! throws a NullPointerException on a null entry.
        if (!purchase!!.acknowledged) {
            unacknowledged.add(purchase)
        }
    }
    val it: Iterator<*> = unacknowledged.iterator();

    while (it.hasNext()) {
        val order = it.next() as Order;
        val token = order.token;

        val request = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()

        client.acknowledgePurchase(request, AcknowledgeCallback(order))
    }
}
