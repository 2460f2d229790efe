package com.galtator.utils

import java.util.Locale

object FormatterUtils {
    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /**
     * A duration as days, hours and minutes through the three format strings (each with one
     * number placeholder); zero leading parts are left out, minutes always shown.
     */
    @JvmStatic
    fun formatTimeMillisWithDDhhmm(
        timeMillis: Long,
        dayFormat: String,
        hourFormat: String,
        minuteFormat: String
    ): String {
        val millis = timeMillis.coerceAtLeast(0L)
        val days = millis / DAY
        val hours = millis % DAY / HOUR
        val minutes = millis % HOUR / MINUTE
        val text = StringBuilder()
        if (days > 0) text.append(String.format(dayFormat, days))
        if (days > 0 || hours > 0) text.append(String.format(hourFormat, hours))
        text.append(String.format(minuteFormat, minutes))
        return text.toString()
    }

    /** Byte count with one decimal and its unit, e.g. 1536 -> "1.5KB". */
    @JvmStatic
    fun autoFormatFileSizeEndWith1Suffix(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = size.coerceAtLeast(0L).toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.ROOT, "%.1f", value) + units[unit]
    }
}
