/*
 * Subscription sale screen with no discount. It hides the discount card, puts the main product's
 * price in both price fields, and labels the billing period in months. Its onCreate adds the card
 * view and a title to the base setup.
 */
package com.dorvirix.android.donate.components.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorvirix.android.donate.R
import donate.billing.Product

class LimitedSaleSubExperienceActivity : LimitedSaleSubBasicActivity() {

    lateinit var discountCardView: View

    override fun onProductDetails(products: List<Product>) {
        // Returns without changing any view when the main sku is missing from the reply.
        val mainProduct = products.firstOrNull { it.id == sku } ?: return

        discountCardView.visibility = View.INVISIBLE
        priceTextView.text = mainProduct.price
        // The original-price field gets the same price, so it shows that price struck through.
        originalPriceTextView.text = mainProduct.price

        // The period label follows the same rule as the discount screen: 0 months changes nothing,
        // 1 uses the singular string and 12 uses the plural.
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
        findViewById<TextView>(R.id.donate_text_discount)
        discountCardView = requireViewById(R.id.donate_card_discount)
        requireViewById<TextView>(R.id.donate_text_purchase_title).setText(R.string.donate_ls_s_experience)
    }
}
