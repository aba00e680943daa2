/*
 * Runs a cancel-confirm send on the IO dispatcher, suspending the caller until the blocking HTTP
 * request finishes.
 */
package app.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CancelConfirmLauncher(
    private val session: BillingManager,
    private val payToken: String,
    private val sku: String,
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        CancelConfirmSender(session, payToken, sku).send()
    }
}
