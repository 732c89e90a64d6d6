/*
 * Formats a located city name and a count for display, showing counts of 10000 or more in units of
 * ten thousand.
 */
package app.utils

import java.math.BigDecimal
import java.math.RoundingMode

object AddressResolver {

    /** The located city, or "未知" when there is none. */
    fun getCityName(locality: String?): String {
        return if (locality.isNullOrBlank()) "未知" else locality.trim()
    }

    /** 9999 -> "9999", 12500 -> "1.3万". */
    fun formatCount(count: Int): String {
        if (count < 10000) {
            return count.toString()
        }
        // HALF_UP at one decimal place, so 99999 gives 9.9999, which rounds up to 10.0.
        val tenThousands = BigDecimal(count).divide(BigDecimal(10000), 1, RoundingMode.HALF_UP)
        return tenThousands.toPlainString() + "万"
    }
}
