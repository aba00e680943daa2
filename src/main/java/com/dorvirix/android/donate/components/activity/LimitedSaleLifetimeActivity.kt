/*
 * Sells a one-time product at a limited price. It requests the sku and, when given, the original
 * sku, then shows the sale price beside the original price drawn with strike-through. When
 * products load, their ids are saved to preferences before the base class disables the buttons,
 * and each disabled button is relabelled as not available.
 */
package com.dorvirix.android.donate.components.activity

import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dorvirix.android.donate.R
import com.dorvirix.android.donate.vo.TimeUnit
import donate.billing.Product
import donate.billing.Sku
import audio.util.AppSdkCore

class LimitedSaleLifetimeActivity : LimitedSaleActivity(R.layout.donate_activity_limited_sale_lifetime) {

    lateinit var priceTextView: TextView
    lateinit var originalPriceTextView: TextView

    override fun createProductList(productSku: String, originalSku: String?): ArrayList<Sku> {
        // The main sku goes first with 0 and TimeUnit.NONE, and the original sku, if any, is
        // appended second with 12 and TimeUnit.YEAR.
        val list = arrayListOf(
            Sku(
                productSku, 0, TimeUnit.NONE, false, true, false, false
            )
        )
        originalSku?.let {
            list.add(
                Sku(
                    originalSku, 12, TimeUnit.YEAR, true, true, true, false
                )
            )
        }
        return list
    }

    override fun disableButton(button: Button) {
        super.disableButton(button)
        button.setText(R.string.donate_label_not_available)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        priceTextView = requireViewById(R.id.donate_text_purchase_price)
        originalPriceTextView = requireViewById(R.id.donate_text_original_price)
        // Strike-through is added to the paint's other flags, such as anti-aliasing.
        originalPriceTextView.paint.flags = originalPriceTextView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun onProductDetails(products: List<Product>) {
        // If the reply lacks the main sku, nothing is shown. If it lacks the original sku, the
        // original price text is set to null and shows empty.
        val mainProduct = products.firstOrNull { it.id == sku } ?: return
        val discountPrice = products.firstOrNull { it.id == originalSku }

        runOnUiThread {
            priceTextView.text = mainProduct.price
            originalPriceTextView.text = discountPrice?.price
        }
    }

    override fun onProductsLoaded(list: List<Product>) {
        // The !! throws if prefs is null. The ids are stored comma-joined, for example "a,b" for
        // two products, and apply writes asynchronously.
        AppSdkCore.prefs!!.edit().apply {
            putString("donate_ls_l_skus", list.joinToString(",") { it.id })
        }.apply()
        super.onProductsLoaded(list)
    }

    companion object {
        const val DEFAULT_LAYOUT_ID2 = 0
    }
}
