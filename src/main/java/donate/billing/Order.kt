/*
 * Holds one purchase record: its sku, time, token, state flags and the raw purchase JSON, which is
 * parsed once at construction so a malformed string fails there. Equality and hashing cover every
 * field, including the mutable acknowledged and subscription flags, and toString reports active as
 * a fixed true.
 */
package donate.billing

import org.json.JSONObject

class Order(
    @JvmField val sku: String,
    @JvmField val time: Long,
    @JvmField val token: String,
    @JvmField val renewing: Boolean,
    @JvmField var acknowledged: Boolean,
    @JvmField val purchased: Boolean,
    @JvmField val _json: String
){
    /**
     * The parsed object and the optString result are both discarded; only a failing parse has any
     * effect.
     */
    init {
        // Throws if the purchase JSON is malformed
        val json = JSONObject(_json)
        json.optString("developerPayload")
    }
    /**
     * Mutable and part of equals and hashCode, so changing it or acknowledged after an order is
     * used as a hash set element or map key changes its hash.
     */
    var subscription = true
    val autoRenewing: Boolean get() = renewing

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Order) return false
        if (sku != other.sku) return false
        if (time != other.time) return false
        if (token != other.token) return false
        if (renewing != other.renewing) return false
        if (acknowledged != other.acknowledged) return false
        if (purchased != other.purchased) return false
        if (subscription != other.subscription) return false
        if (_json != other._json) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sku.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + token.hashCode()
        // An order is always active
        result = 31 * result + true.hashCode()
        result = 31 * result + renewing.hashCode()
        result = 31 * result + acknowledged.hashCode()
        result = 31 * result + purchased.hashCode()
        result = 31 * result + subscription.hashCode()
        result = 31 * result + _json.hashCode()
        return result
    }

    override fun toString(): String {
        return "Order(sku=$sku, time=$time, token=$token, active=true, renewing=$renewing, acknowledged=$acknowledged, purchased=$purchased, subscription=$subscription, _json=$_json)"
    }
}
