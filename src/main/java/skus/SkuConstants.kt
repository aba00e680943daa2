package skus

import com.dorvirix.android.donate.vo.TimeUnit
import donate.billing.Sku

/**
 * The products the paywalls sell. time is the period in months. The published Play ids are not
 * known here; these ids name the plans.
 */
object SkuConstants {
    @JvmField
    val proSkus: List<Sku> = listOf(
        Sku("sub_monthly", 1, TimeUnit.MONTH, true, true, false, false),
        Sku("sub_quarterly", 3, TimeUnit.MONTH, true, true, false, false),
        Sku("sub_yearly", 12, TimeUnit.MONTH, true, true, false, true),
    )

    @JvmField
    val guideSkus: List<Sku> = listOf(
        Sku("sub_monthly", 1, TimeUnit.MONTH, true, true, false, false),
        Sku("sub_yearly", 12, TimeUnit.MONTH, true, true, false, true),
    )
}
