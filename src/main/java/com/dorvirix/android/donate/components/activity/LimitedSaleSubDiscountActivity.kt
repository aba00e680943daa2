/*
 * Subscription sale screen that shows a discount percentage computed from the micro prices of the
 * main and original products. It also shows both prices and a month count for the billing period.
 * Its onCreate adds the discount view and a title to the base setup.
 */
package com.dorvirix.android.donate.components.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorvirix.android.donate.R
import donate.billing.Product
import audio.util.AppUtils

class LimitedSaleSubDiscountActivity : LimitedSaleSubBasicActivity() {

    lateinit var discountTextView: TextView

    override fun onProductDetails(products: List<Product>) {
        val mainProduct = products.firstOrNull { it.id == sku } ?: return
        val discountProduct = products.firstOrNull { it.id == originalSku }

        val originalPrice = discountProduct?.price
        val originalPriceMicros = discountProduct?.priceMicros

        // With no original product found, the discount text is hidden but still takes its space.
        if (originalPriceMicros == null) {
            discountTextView.visibility = View.INVISIBLE
        } else {
            // For example, a main price of 2,990,000 micros and an original of 5,990,000 gives (1
            // − 0.4992) × 100 ≈ 50.08 before rounding.
            discountTextView.text = "${AppUtils.roundFloatToInt(
                (1 - mainProduct.priceMicros.toFloat() / originalPriceMicros) * 100
            )}%"

        }
        priceTextView.text = mainProduct.price
        originalPriceTextView.text = originalPrice ?: ""

        // Zero months, as for week periods, leaves the period text unchanged. One month uses the
        // singular string and more use the plural.
        parseDurationMonths(mainProduct.billingPeriod).let { months ->
            if (months > 0) {
                priceTimeTextView.text = "$months ${
                    getString(
                        if (months == 1) {
                            R.string.donate_duration_month
                        } else {
                            R.string.donate_duration_months
                        }
                    )
                }"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        discountTextView = requireViewById(R.id.donate_text_discount)
        requireViewById<TextView>(R.id.donate_text_purchase_title).setText(R.string.donate_ls_s_discount)
    }
}
