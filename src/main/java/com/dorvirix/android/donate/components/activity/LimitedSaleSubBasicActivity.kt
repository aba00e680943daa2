/*
 * Shared base for the subscription sale screens. It fixes the Sku list, button wording and
 * saved-id key, binds the price, original-price and period views, and leaves onProductDetails to
 * subclasses. parseDurationMonths turns a billing period string into months so subclasses can
 * label the price.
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

abstract class LimitedSaleSubBasicActivity : LimitedSaleActivity(R.layout.donate_activity_limited_sale_subscription) {

    lateinit var priceTextView: TextView
    lateinit var originalPriceTextView: TextView
    lateinit var priceTimeTextView: TextView

    /**
     * Matches the lifetime list except that the main Sku's fourth argument is true.
     */
    final override fun createProductList(productSku: String, originalSku: String?): ArrayList<Sku> {
        val list = arrayListOf(
            Sku(
                productSku, 0, TimeUnit.NONE, true, true, false, false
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

    final override fun disableButton(button: Button) {
        super.disableButton(button)
        button.setText(R.string.donate_label_subscription_not_available)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        priceTextView = requireViewById(R.id.donate_text_purchase_price)
        originalPriceTextView = requireViewById(R.id.donate_text_original_price)
        priceTimeTextView = requireViewById(R.id.donate_text_purchase_price_time)
        originalPriceTextView.paint.flags = originalPriceTextView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    final override fun onProductsLoaded(list: List<Product>) {
        AppSdkCore.prefs!!.edit().apply {
            // Saved under a different key from the lifetime screen, so the two product sets don't
            // overwrite each other.
            putString("donate_ls_s_skus", list.joinToString(",") { it.id })
        }.apply()
        super.onProductsLoaded(list)
    }

    companion object {
        const val DEFAULT_LAYOUT_ID3 = 0

        @JvmStatic
        fun parseDurationMonths(duration: String): Int {
            // Throws for strings shorter than two characters or with a non-numeric middle, such as
            // "P1Y6M".
            val months = duration.substring(1, duration.length - 1).toInt()
            return when (duration.substring(duration.length - 1, duration.length)) {
                "M" -> months
                "Y" -> months * 12
                else -> 0
            }
        }
    }

}
