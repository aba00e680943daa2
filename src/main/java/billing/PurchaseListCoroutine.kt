/*
 * Holds an action together with a fixed purchase list, and run hands that list to the action.
 */
package billing

import app.dispatch2.LambdaAction
import donate.billing.Order

internal class PurchaseListCoroutine(
    private val action: LambdaAction,
    private val purchases: List<@ParameterName(name = "purchases") Order>
) {
    suspend fun run() {
        action.invoke(purchases)
    }
}
