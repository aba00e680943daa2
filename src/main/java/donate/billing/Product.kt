/*
 * Describes one purchasable offer: its id, length as a count plus a TimeUnit, display price, price
 * in micros with a currency code, billing period and the product details object used for billing.
 * Two products are equal only when all ten fields match, each under its own equals.
 */
package donate.billing

import playbilling.BillingFlowParams2

import com.dorvirix.android.donate.vo.TimeUnit

class Product(
    @JvmField val id: String,
    @JvmField val time: Int,
    @JvmField val timeUnit: TimeUnit,
    @JvmField val price: String,
    @JvmField val subscribable: Boolean,
    @JvmField val hottest: Boolean,
    @JvmField val priceMicros: Long,
    @JvmField val priceCurrencyCode: String,
    @JvmField val billingPeriod: String,
    @JvmField val productDetails: BillingFlowParams2

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Product) return false
        if (id != other.id) return false
        if (time != other.time) return false
        if (timeUnit != other.timeUnit) return false
        if (price != other.price) return false
        if (subscribable != other.subscribable) return false
        if (hottest != other.hottest) return false
        if (priceMicros != other.priceMicros) return false
        if (priceCurrencyCode != other.priceCurrencyCode) return false
        if (billingPeriod != other.billingPeriod) return false
        // Compared by its own equals, so whether two products match here rests on how
        // BillingFlowParams2 defines equality.
        if (productDetails != other.productDetails) return false
        return true
    }

    override fun hashCode(): Int {
        // Each later step multiplies the running value by 31 and adds the next field's hash; with
        // an id hash of 1 and time 2, the first two steps give 31 * 1 + 2 = 33.
        var result = id.hashCode()
        result = 31 * result + time
        result = 31 * result + timeUnit.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + subscribable.hashCode()
        result = 31 * result + hottest.hashCode()
        result = 31 * result + priceMicros.hashCode()
        result = 31 * result + priceCurrencyCode.hashCode()
        result = 31 * result + billingPeriod.hashCode()
        result = 31 * result + productDetails.hashCode()
        return result
    }

    override fun toString(): String {
        return "Product(id=$id, time=$time, timeUnit=$timeUnit, price=$price, subscribable=$subscribable, hottest=$hottest, priceMicros=$priceMicros, priceCurrencyCode=$priceCurrencyCode, billingPeriod=$billingPeriod, productDetails=$productDetails)"
    }


}
