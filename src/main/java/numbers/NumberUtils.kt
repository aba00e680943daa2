package numbers

import kotlin.math.roundToLong

/** Small numeric helpers. */
object NumberUtils {
    /** Nearest whole number (halves round up), as a Long. */
    @JvmStatic
    fun roundToLong(value: Float): Long = value.roundToLong()
}
