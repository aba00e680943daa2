/*
 * Handles clicks on the limited-sale screen. Mode 0 asks the activity to show its exit dialog with
 * a LambdaAction carrying the sku; any other mode starts the billing flow for the sku directly.
 */
package app.sale

import android.view.View
import app.dispatch2.LambdaAction
import com.dorvirix.android.donate.components.activity.LimitedSaleActivity

internal class SaleClickListener(private val activity: LimitedSaleActivity, private val sku: String, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> activity.showExitDialog(LambdaAction(4, activity, sku))
            else -> activity.billingClient.launchBillingFlow2(activity, sku, null)
        }
    }
}
