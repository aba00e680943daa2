package app.billing

import donate.billing.Order

/** A screen that shows the user's purchases and is told when they change. */
interface ItemsListener {
    fun onItemsUpdated(items: List<Order?>)
}
