package com.dorvirix.android.donate.vo

/** The unit of a SKU's period; NONE for one-time products. */
enum class TimeUnit {
    NONE,
    DAY,
    WEEK,
    MONTH,
    YEAR,
}
