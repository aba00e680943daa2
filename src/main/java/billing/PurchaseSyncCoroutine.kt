/*
 * Processes one successful purchase query for a single product type. It maps the purchases to
 * orders, registers an extra product picked from them, acknowledges each order whose sku matches a
 * known product, and appends all orders to the manager's shared list. For in-app queries it either
 * starts a cancel confirmation from stored preferences when nothing came back, or consumes the
 * first order's token. Each run removes its type from the manager's pending set, and the run that
 * empties that set clears the loading flag and notifies the activity. Paid confirmations and
 * cancellations are launched in GlobalScope and are not awaited.
 */
package billing

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.billing.AcknowledgeCallback
import app.billing.BillingListener
import app.billing.CancelConfirmLauncher
import app.billing.PaidConfirmLauncher
import app.billing.PurchaseQuery
import audio.util.AppSdkCore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import util.TimeFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class PurchaseSyncCoroutine(
    private val owner: PurchaseQuery,
    private val billingResult: BillingResult,
    private val purchases: List<Purchase>
) {
    suspend fun run() {
        val currentType = owner.queryType
        val bim = owner.manager

        Log.i(TAG, "query purchases for $currentType success.\n${purchases.joinToString("\n")}")

        // Every mapped order is later added to bim.purchases, including orders the filter below
        // drops.
        val mapped = purchases.map { TimeFormat.toOrder(it) }.toMutableList()
        val targetSku = AppSdkCore.pickOtherSku(mapped)
        if (targetSku != null) {
            bim.products.add(targetSku)
        }
        Log.i("billing_SQ", "otherSku=$targetSku")
        // An order is dropped only when its sku is the picked product's id, that product is
        // subscribable and the order is not renewing. Every other order passes.
        val filtered = mapped.filter {
            if (targetSku != null && it.sku == targetSku.id) {
                !(targetSku.subscribable && !it.renewing)
            } else {
                true
            }
        }
        for (order in filtered) {
            Log.i("billing_SQ", "otherSku=$targetSku")
            val product = bim.products.firstOrNull { it.id == order.sku }

            // Orders with no matching product are neither acknowledged nor flagged, but they still
            // reach the shared list.
            if (product == null) {
                continue
            }

            order.subscription = product.subscribable

            // Consumable orders go straight to acknowledgePurchases. Any other order is confirmed
            // as a one-item list by PaidConfirmLauncher in a new coroutine, so that step may
            // finish after run returns.
            if (product.consumable) {
                bim.acknowledgePurchases(TimeFormat.toOrderList(order))
            } else {
                val list = TimeFormat.toOrderList(order)
                val callback = AcknowledgeCallback(0, bim, order)
                Log.i(TAG, "acknowledge purchases on server.")
                GlobalScope.launch {
                    PaidConfirmLauncher(list, callback, bim, null).run()
                }
            }
        }

        // All mapped orders are appended while the list's own monitor is held.
        synchronized(bim.purchases) {
            if (mapped.isNotEmpty()) {
                bim.purchases.addAll(mapped)
            }
        }

        if (currentType == BillingClient.ProductType.INAPP) {
            // A cancel confirmation is launched only when the stored token and the stored sku are
            // both present.
            if (mapped.isEmpty()) {

                val cancelToken = AppSdkCore.sharedPrefs?.getString("inapp_order_token", null)
                if (cancelToken != null) {
                    val cSku = AppSdkCore.sharedPrefs?.getString("inapp_sku", null)
                    if (cSku != null) {
                        GlobalScope.launch { CancelConfirmLauncher(bim, cancelToken, cSku).run() }
                    }
                }
            } else {
                // Only the first order's token is consumed, even when the query returned several
                // in-app orders.
                val order = mapped.firstOrNull()
                order?.let {
                    AppSdkCore.consumeToken(it.sku, it.token)
                }
            }
        }

        // queriedTypes lists the query types still pending, so only the run that removes the last
        // type carries out the final step.
        bim.queriedTypes.remove(currentType)

        if (bim.queriedTypes.isEmpty()) {
            bim.purchasesLoading.set(false)
            // The state is saved only when the shared list is still empty after every query type
            // has finished.
            if (bim.purchases.isEmpty()) {
                AppSdkCore.saveState(-1, false)
            }

            val activity: AppCompatActivity? = bim.activity
            // The cast throws ClassCastException if the activity does not implement
            // BillingListener.
            if (activity != null) {
                (activity as BillingListener).onPurchasesLoaded(bim.purchases)
            }
        }
    }

    companion object {
        private const val TAG = "billing"
    }
}
