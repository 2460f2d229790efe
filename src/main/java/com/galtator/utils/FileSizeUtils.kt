package com.galtator.utils

import java.util.Locale

object FileSizeUtils {
    /** Byte count as B, KB, MB, GB or TB with up to two decimals, e.g. 1536 -> "1.5KB". */
    @JvmStatic
    fun format(size: Long): String {
        if (size < 1024) return "${size.coerceAtLeast(0)}B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.ROOT, "%.2f", value).trimEnd('0').trimEnd('.') + units[unit]
    }
}
