// Stand-in for sdk_library's FormatterUtil (pers.pslilysm.sdk_library.util): fresh number and date formatters (callers change their patterns).
package pers.pslilysm.sdk_library.util

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

object FormatterUtil {
    /** Two decimals, e.g. 12.5 -> "12.50". */
    @JvmStatic
    fun get_0dot00Formatter(): DecimalFormat = DecimalFormat("0.00")

    @JvmStatic
    fun getSimpleDateFormatter(): SimpleDateFormat = SimpleDateFormat()

    @JvmStatic
    fun getyyyyMMddHHmmssFormatter(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
