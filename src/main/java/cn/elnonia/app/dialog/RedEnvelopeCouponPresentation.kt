/*
 * Turns a RedEnvelopeCoupon into the amount, description and expiry strings shown in the coupon
 * rows, and falls back to fixed text when a field is missing or blank.
 */
package cn.elnonia.app.dialog

import java.math.BigDecimal

/** Formats coupon DTOs into compact display strings. */
object RedEnvelopeCouponPresentation {
    private val DATE_TIME_REGEX = Regex("""^(\d{4})-(\d{2})-(\d{2})(?:[ T](\d{2}):(\d{2}))?""")

    fun amount(coupon: RedEnvelopeCoupon): String {
        // Type 3 divides by 10 and other types divide by 100, so parValue 85 of type 3 gives
        // "8.5折" and 1000 of another type gives "¥10". Type 5 ignores the value.
        val amount = coupon.parValue ?: return "--"
        return when (coupon.couponType) {
            3 -> "${decimal(amount / 10.0)}折"
            5 -> "翻倍"
            else -> "¥${decimal(amount / 100.0)}"
        }
    }

    fun description(coupon: RedEnvelopeCoupon): String {
        // remark takes priority over applicableExplain. Text chosen by type is used only when both
        // are null or blank.
        coupon.remark?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        coupon.applicableExplain?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }

        return when (coupon.couponType) {
            1 -> coupon.conditionsUse?.let { amount ->
                "满${decimal(amount / 100.0)}元可用"
            } ?: "满减优惠券"
            2 -> "无门槛，全场通用"
            3 -> "折扣券，请在有效期内使用"
            4 -> "首次购买云机可用"
            5 -> "下单后，免费体验时长翻倍"
            else -> "请在有效期内使用"
        }
    }

    fun expiry(coupon: RedEnvelopeCoupon): String {
        val raw = coupon.effectiveEnd?.trim().orEmpty()
        if (raw.isEmpty()) return "请在优惠券中查看"

        // The regex is anchored only at the start, so any seconds after the minutes are dropped.
        // YYYY-MM-DD HH:mm:ss becomes YYYY.MM.DD HH:mm, and a bare date has no time groups and
        // keeps no time part.
        return DATE_TIME_REGEX.find(raw)?.let { match ->
            val (year, month, day, hour, minute) = match.destructured
            buildString {
                append(year).append('.').append(month).append('.').append(day)
                if (hour.isNotEmpty() && minute.isNotEmpty()) {
                    append(' ').append(hour).append(':').append(minute)
                }
            }
        } ?: raw
    }

    /**
     * stripTrailingZeros turns 10.0 into 1E+1, so toPlainString is needed to print "10".
     */
    private fun decimal(value: Double): String =
        BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
}
