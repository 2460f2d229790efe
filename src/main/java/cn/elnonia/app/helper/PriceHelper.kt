/*
 * Two-decimal price formatting: one method turns cents into yuan, the other formats a whole
 * amount.
 */
package cn.elnonia.app.helper

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * 统一价格格式化逻辑。
 */
object PriceHelper {

    /**
     * 将分单位价格转换为元，并保留两位小数。
     */
    fun formatPrice(amount: Int): String {
        // Dividing by 100 is exact for Int, and HALF_UP fixes two decimals, so 1999 gives 19.99
        // and -5 gives -0.05.
        val yuan = BigDecimal(amount)
            .divide(BigDecimal(100))
            .setScale(2, BigDecimal.ROUND_HALF_UP)
            .toDouble()
        // The pattern replaces the currency symbol, but the decimal separator still comes from the
        // default locale.
        val currencyFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
        currencyFormat.applyPattern("0.00")
        return currencyFormat.format(yuan).toString()
    }

    /**
     * 将输入的价格格式化为两位小数。
     */
    fun formatInputPrice(amount: Int): String {
        val currencyFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
        currencyFormat.applyPattern("0.00")
        // No division takes place here, so 12 gives "12.00".
        return currencyFormat.format(amount).toString()
    }
}
