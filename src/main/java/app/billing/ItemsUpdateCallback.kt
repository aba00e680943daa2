/*
 * Replaces the manager's purchases with the received orders, sets purchaseFlowState to false, and
 * then tells the manager's activity unless silent is set.
 */
package app.billing

import donate.billing.Order
import kotlin.jvm.functions.Function1

class ItemsUpdateCallback(private val manager: BillingManager, private val silent: Boolean) : Function1<List<Order?>, Unit> {

    override fun invoke(items: List<Order?>) {
        manager.purchaseFlowState.update(false);
        val mutableList = manager.purchases;
        // The list is cleared before adding, so it ends up holding exactly the new items, null
        // entries included.
        mutableList.clear()
        mutableList.addAll(items);

        if (!silent) {
            val activity = manager.activity;
            // With no activity the purchases are still stored, but no listener is told.
            if (activity == null) {
                return;
            }

            (activity as ItemsListener).onItemsUpdated(items)
        }
    }
}
