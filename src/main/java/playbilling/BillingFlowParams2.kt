package playbilling

import com.android.billingclient.api.ProductDetails

/**
 * The Play details of a product, with the offer to buy for subscriptions, as needed to launch its
 * billing flow.
 */
data class BillingFlowParams2(
    @JvmField val details: ProductDetails,
    @JvmField val offerToken: String?,
)
