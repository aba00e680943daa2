/*
 * Everything starts with connect. A successful setup notifies the listener and loads the existing
 * purchases. Product queries are split by product type, sent in parallel and joined by a
 * countdown. The results are cached in productDetailsById, and launchBillingFlow reads from that
 * cache, so a flow can start only for a SKU whose details have loaded. Flow results arrive at
 * onPurchasesUpdated, which runs the purchase sync again. Two AtomicBooleans make sure only one
 * product request and one purchase load run at a time, and connection and flow state are published
 * through LiveData.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import billing.PurchaseSyncCoroutine
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.dorvirix.android.donate.vo.TimeUnit
import donate.billing.Order
import donate.billing.Product
import donate.billing.PurchaseDetails
import donate.billing.Sku
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import playbilling.BillingFlowParams2
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's Play Billing session: connects the client, loads product details for the SKU lists,
 * runs purchase flows and syncs existing purchases (acknowledge, server confirmation). Results go
 * to [activity], which implements [BillingListener].
 */
class BillingManager(@JvmField val application: Context) : PurchasesUpdatedListener {

    /** A LiveData whose value can be set from any thread. */
    class State<T>(initial: T) : MutableLiveData<T>(initial) {
        /**
         * postValue may be called off the main thread; observers receive the latest value on the
         * main thread, and rapid updates can collapse into one.
         */
        fun update(value: T) = postValue(value)
    }

    /** Purchase details confirmed by the server. */
    class ProductsState {
        @JvmField
        val purchaseDetails = MutableLiveData<List<PurchaseDetails>>(emptyList())

        /** The latest confirmed purchase. */
        @JvmField
        val current = MutableLiveData<PurchaseDetails?>()

        /** Java callers read the confirmed purchase through this accessor. */
        fun getCurrent(): MutableLiveData<PurchaseDetails?> = current

        fun addPurchaseDetails(details: PurchaseDetails) {
            // A new list is built, the old value (or empty when unset) with details appended, and
            // current is set to the newest entry.
            purchaseDetails.postValue((purchaseDetails.value ?: emptyList()) + details)
            current.postValue(details)
        }
    }

    @JvmField var activity: AppCompatActivity? = null
    /**
     * The manager is its own PurchasesUpdatedListener, so every purchase flow result arrives at
     * onPurchasesUpdated.
     */
    @JvmField val client: BillingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
    @JvmField val connectionState = State(false)
    @JvmField val connectionStateView: LiveData<Boolean> = connectionState
    @JvmField val purchaseFlowState = State(false)
    @JvmField val purchaseFlowStateView: LiveData<Boolean> = purchaseFlowState
    @JvmField val productsState = ProductsState()
    /** The push token, sent with server confirmations. */
    @JvmField var pendingMessage: String? = null
    /** The install's utm source, sent with server confirmations. */
    @JvmField var pendingSku: String? = null
    /** SKUs whose products were asked for. */
    @JvmField val products: MutableList<Sku> = Collections.synchronizedList(ArrayList())
    /**
     * Filled by the purchase sync, and emptied at the start of each queryExistingPurchases;
     * entries may be null.
     */
    @JvmField val purchases: MutableList<Order?> = Collections.synchronizedList(ArrayList())
    /**
     * Product types whose purchase query is outstanding; a type whose query fails is removed, and
     * an empty set releases purchasesLoading.
     */
    @JvmField val queriedTypes: MutableSet<String> = Collections.synchronizedSet(HashSet())
    @JvmField val purchasesLoading = AtomicBoolean(false)
    @JvmField val skuRequestStarted = AtomicBoolean(false)
    /**
     * Filled only when a product query completes; launchBillingFlow finds products here by id.
     */
    @JvmField val productDetailsById = HashMap<String, Product>()
    @JvmField var currentPurchase: Order? = null

    fun connect() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val ok = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                // Posted for both outcomes, so observers also see a failed setup as false.
                connectionState.update(ok)
                if (ok) {
                    (activity as? BillingListener)?.onSetupFinished()
                    queryExistingPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                connectionState.update(false)
            }
        })
    }

    /**
     * Loads the products of [skus] for the current activity, once at a time: an empty answer is a
     * failure, otherwise the products go to the activity's onSuccess.
     */
    fun requestProductDetails(skus: List<Sku>) {
        // getAndSet returns the old value, so a call made while a request is pending returns at
        // once and its SKUs are not queried; the callback clears the flag.
        if (skuRequestStarted.getAndSet(true)) return
        querySkuDetails(skus) { list ->
            @Suppress("UNCHECKED_CAST")
            val products = list as List<Product>
            val listener = activity as? BillingListener
            if (products.isEmpty()) listener?.onFailure() else listener?.onSuccess(products)
            skuRequestStarted.set(false)
        }
    }

    /** Queries Play for [skus], caches the found products by id and hands them to [callback]. */
    fun querySkuDetails(skus: List<Sku>, callback: Function1<Any?, Any?>) {
        synchronized(products) {
            // Records each SKU once by id; the explicit lock is needed because iterating a
            // synchronizedList is not atomic on its own.
            for (sku in skus) if (products.none { it.id == sku.id }) products.add(sku)
        }
        // Subscribable SKUs go to SUBS and the rest to INAPP. For [monthly sub, yearly sub,
        // lifetime], SUBS gets two, INAPP one, and pending starts at 2.
        val byType = skus.groupBy { if (it.subscribable) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP }
        // With no SKUs the callback runs synchronously with an empty list, which
        // requestProductDetails reports as a failure.
        if (byType.isEmpty()) {
            callback.invoke(emptyList<Product>())
            return
        }
        val found = ArrayList<Product>()
        var pending = byType.size
        for ((type, list) in byType) {
            val params = QueryProductDetailsParams.newBuilder().setProductList(list.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it.id).setProductType(type).build()
            }).build()
            // found and pending are shared by the per-type callbacks, so callback fires once,
            // after the last type answers.
            client.queryProductDetailsAsync(params) { result, details ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (d in details) {
                        // Details for an id not in this type's list are skipped.
                        val sku = list.firstOrNull { it.id == d.productId } ?: continue
                        toProduct(sku, d)?.let { found.add(it) }
                    }
                } else {
                    Log.w(TAG, "query products: $result")
                }
                // A failed type still counts down, so the callback gets whatever the other type
                // found.
                pending--
                if (pending == 0) {
                    // The cache is filled before the callback, so the listener can launch a flow
                    // right away.
                    for (product in found) productDetailsById[product.id] = product
                    callback.invoke(found)
                }
            }
        }
    }

    private fun toProduct(sku: Sku, details: ProductDetails): Product? {
        // A one-time offer takes precedence, and the product is marked as not a subscription.
        val oneTime = details.oneTimePurchaseOfferDetails
        if (oneTime != null) {
            return Product(sku.id, sku.time, sku.timeUnit, oneTime.formattedPrice, false, sku.hottest,
                oneTime.priceAmountMicros, oneTime.priceCurrencyCode, "", BillingFlowParams2(details, null))
        }
        // For subscriptions, the price comes from the last pricing phase of the first offer.
        // Without an offer or a phase the result is null, and the SKU is left out.
        val offer = details.subscriptionOfferDetails?.firstOrNull() ?: return null
        val phase = offer.pricingPhases.pricingPhaseList.lastOrNull() ?: return null
        return Product(sku.id, sku.time, sku.timeUnit, phase.formattedPrice, true, sku.hottest,
            phase.priceAmountMicros, phase.priceCurrencyCode, phase.billingPeriod, BillingFlowParams2(details, offer.offerToken))
    }

    /** Loads the user's purchases of both product types and syncs them. */
    fun queryExistingPurchases() {
        // Cleared below when no queried type is left, by onPurchasesUpdated before it calls this
        // again, and by a failed server confirmation.
        if (purchasesLoading.getAndSet(true)) return
        purchases.clear()
        val types = listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)
        queriedTypes.addAll(types)
        for (type in types) {
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, list ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Each successful type starts its own coroutine on the main dispatcher, so the
                    // two syncs may finish in either order.
                    GlobalScope.launch(Dispatchers.Main) {
                        PurchaseSyncCoroutine(PurchaseQuery(this@BillingManager, type), result, list).run()
                        // Recomputed after each type's sync: the first auto-renewing order, else
                        // the first order, else null. For [lifetime, monthly renewing] it picks
                        // monthly.
                        currentPurchase = purchases.firstOrNull { it?.renewing == true } ?: purchases.firstOrNull()
                    }
                } else {
                    Log.w(TAG, "query purchases $type: $result")
                    queriedTypes.remove(type)
                    if (queriedTypes.isEmpty()) purchasesLoading.set(false)
                }
            }
        }
    }

    fun launchBillingFlow(activity: Activity, sku: String, oldSku: String?) {
        // Only products cached by an earlier query can be bought; an unknown id shows the error
        // toast.
        val product = productDetailsById[sku]
        if (product == null) {
            (activity as? BillingListener)?.showErrorToast()
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.productDetails.details)
        // Subscriptions carry the offer token from toProduct; one-time products have none, and
        // none is set.
        product.productDetails.offerToken?.let { params.setOfferToken(it) }
        // Set before the launch. It is cleared here on an immediate failure; otherwise
        // onPurchasesUpdated clears it.
        purchaseFlowState.update(true)
        val result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseFlowState.update(false)
            (activity as? BillingListener)?.showErrorToast()
        }
    }

    fun launchBillingFlow2(activity: Activity, sku: String, oldSku: String?) = launchBillingFlow(activity, sku, oldSku)

    /** Acknowledges consumable orders with Play (no server confirmation). */
    fun acknowledgePurchases(orders: List<Order>) {
        for (order in orders) {
            // Orders that are already acknowledged are skipped; the callback marks the order
            // acknowledged on an OK response.
            if (order.acknowledged) continue
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(order.token).build(), AcknowledgeCallback(order))
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The flow is over for every response code, so the flag is cleared first.
        purchaseFlowState.update(false)
        val listener = activity as? BillingListener
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val orders = purchases.orEmpty().map { toOrder(it) }
                listener?.onDetailsLoaded(orders)
                // Cleared first so that the re-query below is not refused by an earlier load that
                // is still marked running.
                purchasesLoading.set(false)
                queryExistingPurchases()
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(TAG, "purchase canceled: ${billingResult.debugMessage}")
            else -> listener?.showErrorToast()
        }
    }

    companion object {
        private const val TAG = "billing"

        /**
         * The order takes the first product id, or an empty one. Its purchased flag is true only
         * in the PURCHASED state, so pending purchases get false.
         */
        @JvmStatic
        fun toOrder(purchase: Purchase): Order = Order(
            purchase.products.firstOrNull() ?: "", purchase.purchaseTime, purchase.purchaseToken,
            purchase.isAutoRenewing, purchase.isAcknowledged,
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED, purchase.originalJson
        )
    }
}
