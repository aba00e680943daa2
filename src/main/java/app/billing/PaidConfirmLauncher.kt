/*
 * Moves a batch paid-confirm send onto the IO dispatcher, passing orders, callbacks and session
 * through unchanged, so the callbacks run on an IO thread.
 */
package app.billing

import donate.billing.Order
import donate.billing.PurchaseDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaidConfirmLauncher(
    private val purchases: List<Order>,
    private val onError: (() -> Unit)?,
    private val session: BillingManager,
    private val onSuccess: ((PurchaseDetails) -> Unit)?
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        PaidConfirmSender(purchases, onError, session, onSuccess).send()
    }
}
