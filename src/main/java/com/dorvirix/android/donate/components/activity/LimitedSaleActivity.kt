/*
 * Runs a timed sale for one product. onCreate takes the sku, and an optional original sku, from
 * the launch URI's query or else the intent extras. It passes the subclass-built Sku list to the
 * shared BillingManager, wires the exit and purchase buttons, and starts a countdown. The
 * BillingListener callbacks arrive later, and onProductsLoaded sets listLoaded, which decides
 * whether a back press shows the confirm dialog. The client is assigned only in onCreate after a
 * sku is found, so buttons, back press and callbacks all depend on that step.
 */
package com.dorvirix.android.donate.components.activity

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingListener
import app.billing.BillingManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dorvirix.android.donate.R
import com.dorvirix.android.donate.widget.CountingDownTextView
import donate.billing.Order
import donate.billing.Product
import donate.billing.Sku
import app.push.PushHolder
import app.message.MessageEnvelope
import audio.util.AppSdkCore

abstract class LimitedSaleActivity @JvmOverloads constructor(
    @LayoutRes contentLayoutId: Int = DEFAULT_LAYOUT_ID,
) : AppCompatActivity(contentLayoutId),
    BillingListener {

    /**
     * Assigned only after a non-empty sku is found, so if onCreate finished early, reading client
     * or billingClient throws UninitializedPropertyAccessException.
     */
    lateinit var client: BillingManager
    val billingClient: BillingManager get() = client

    lateinit var sku: String

    /**
     * Null when neither the URI's "original" parameter nor the extra is present, and subclasses
     * then request only the main sku.
     */
    var originalSku: String? = null

    lateinit var countingDownView: CountingDownTextView

    lateinit var purchaseButton: Button

    var productList: List<Product>? = null
    var dialogTextView: TextView? = null

    /**
     * Set in onProductsLoaded and never reset, and showExitDialog reads it to decide whether to
     * show the dialog.
     */
    var listLoaded = false
    /**
     * Kept so that onProductsLoaded can also change the dialog's confirm button if the dialog has
     * been built.
     */
    var dialogConfirmButton: Button? = null

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes.
     */
    val countdownDuration = 30 * 60L * 1000L

    /**
     * Called once from onCreate with the resolved sku, and the returned list is exactly what
     * requestProductDetails is given.
     */
    abstract fun createProductList(productSku: String, originalSku: String?): ArrayList<Sku>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The query parameter wins, and the extra is read only when there is no data URI or it has
        // no "sku" parameter.
        val productSku = intent.data?.getQueryParameter("sku") ?: intent.getStringExtra("sku")
        // An empty or missing sku closes the screen before billing or views are touched, and
        // super.onCreate has already run.
        if (productSku.isNullOrEmpty()) {
            finish()
            return
        }
        // AppSdkCore.client is read right after init, so the init call must come first.
        AppSdkCore.init(application)
        client = AppSdkCore.client
        sku = productSku
        originalSku = intent.data?.getQueryParameter("original") ?: intent.getStringExtra("original")

        val productList = createProductList(productSku, originalSku)

        client.apply {
            activity = this@LimitedSaleActivity
            requestProductDetails(productList)
        }

        countingDownView = requireViewById(R.id.donate_text_countdown)

        requireViewById<View>(R.id.donate_button_exit).setOnClickListener {
            onBackPressed()
        }

        purchaseButton = requireViewById(R.id.donate_button_purchase)

        purchaseButton.setOnClickListener {
            client.launchBillingFlow(this, productSku, null)
        }

        // The countdown is set up only when the view is not already counting, and its start time
        // uses elapsedRealtime, which wall-clock changes don't move.
        if (!countingDownView.counting) {
            countingDownView.duration = countdownDuration
            val onFinish = { finish() }
            // Start the countdown from now and schedule its first tick
            countingDownView.running = true
            countingDownView.startTime = SystemClock.elapsedRealtime()
            countingDownView.finished = false
            // Posted so the first tick runs after onCreate returns, with finish passed along as
            // the callback.
            countingDownView.post {
                countingDownView.tick(onFinish)
            }
        }

        val processor = PushHolder.instance
        // The cast is to a nullable type, so a missing "sub" entry yields a null header, while an
        // entry of another type throws ClassCastException.
        val header = (processor.settings?.pendingMessages?.get("sub") as MessageEnvelope?)?.header
        if (header != null) {
            // Logs each header attribute on its own line as "key, value", and then cancels that
            // same pending message.
            Log.i("push:processor", header.attributes.map { "${it.key}, ${it.value}" }.joinToString("\n"))
            processor.settings?.let { it.cancelMessage(it.pendingMessages["sub"] as MessageEnvelope?) }
        }
    }

    override fun onProductsLoaded(list: List<Product>) {
        listLoaded = true
        // Button changes go through runOnUiThread, which runs immediately when already on the main
        // thread.
        runOnUiThread {
            disableButton(purchaseButton)
            dialogConfirmButton?.let { disableButton(it) }
        }
    }

    final override fun onSetupFinished() {
    }

    final override fun onFailure() {
    }

    final override fun onPurchasesUpdated(orders: ArrayList<Order>) {
    }

    /**
     * A back press never exits directly: a true result from showExitDialog starts the billing flow
     * for sku and keeps the activity open, and only false calls super.onBackPressed.
     */
    final override fun onBackPressed() {
        showExitDialog {
            if (it) {
                client.launchBillingFlow(
                    this@LimitedSaleActivity,
                    sku,
                    null,
                )
            } else {
                super.onBackPressed()
            }
        }
    }

    fun showExitDialog(onResult: (Boolean) -> Any?) {
        // The dialog appears only while no products have been reported loaded and the countdown is
        // counting. Otherwise onResult(false) runs at once, so back press exits immediately.
        if (!listLoaded && countingDownView.counting) {
            val dialogView = layoutInflater.inflate(R.layout.donate_dialog_limited_sale_confirm, null)
            dialogTextView = dialogView.findViewById(R.id.donate_dialog_title)
            // Not cancelable, so the dialog closes only through one of its two buttons, and each
            // button reports its answer before dismissing.
            val alertDialog = MaterialAlertDialogBuilder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create()
            dialogConfirmButton = dialogView.findViewById(R.id.dialog_confirm_button)
            dialogConfirmButton?.setOnClickListener {
                onResult(true)
                alertDialog.dismiss()
            }
            dialogView.requireViewById<View>(R.id.dialog_dismiss_button).setOnClickListener {
                onResult(false)
                alertDialog.dismiss()
            }
            alertDialog.show()
        } else {
            onResult(false)
        }
    }

    open fun disableButton(button: Button) {
        button.isEnabled = false
    }

    companion object {
        /**
         * With 0, AppCompatActivity sets no content view, so the requireViewById calls in onCreate
         * need a subclass to pass a real layout.
         */
        const val DEFAULT_LAYOUT_ID = 0

        /** The exit dialog's answer: buy [sku] now, or leave. */
        @JvmStatic
        fun confirmPurchase(activity: LimitedSaleActivity, purchase: Boolean) {
            if (purchase) activity.client.launchBillingFlow(activity, activity.sku, null) else activity.finish()
        }
    }
}
