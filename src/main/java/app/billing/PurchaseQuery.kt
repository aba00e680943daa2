package app.billing

/**
 * One purchase query of a BillingManager: the product type asked for and the manager that asked.
 */
class PurchaseQuery(@JvmField val manager: BillingManager, @JvmField val queryType: String)
