package com.galtator.utils.text

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.galtator.utils.text.span.TextVerticalAlignSpan

import java.text.DecimalFormat

/**
 * Styled text pieces (color, bold, size, vertical alignment) and number text helpers.
 */
object TextUtil {

    @JvmStatic
    fun toDouble(text: String?, defaultValue: Double = 0.0): Double = text?.trim()?.toDoubleOrNull() ?: defaultValue

    @JvmStatic
    fun toInt(text: String?, defaultValue: Int = 0): Int = text?.trim()?.toIntOrNull() ?: defaultValue

    /** value in the DecimalFormat pattern, e.g. 12345.6 with "#,###" -> "12,346". */
    @JvmStatic
    fun formatNumber(value: Double, pattern: String): String = DecimalFormat(pattern).format(value)

    /** A phone number with its middle four digits masked: 13812345678 -> 138****5678. */
    @JvmStatic
    fun phoneHide(phone: String?): String? {
        if (phone == null || phone.length < 11) return phone
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    @JvmStatic
    fun getTextOfTextColor(text: CharSequence, color: Int): CharSequence =
        span(text, ForegroundColorSpan(color))

    @JvmStatic
    fun getTextOfBold(text: CharSequence): CharSequence = span(text, StyleSpan(Typeface.BOLD))

    /** text drawn at size px. */
    @JvmStatic
    fun getTextOfAbsoluteTextSize(text: CharSequence, size: Int): CharSequence =
        span(text, AbsoluteSizeSpan(size))

    @JvmStatic
    fun getTextByVerticalAlignType(text: CharSequence, type: TextVerticalAlignSpan.VerticalAlignType): CharSequence =
        span(text, TextVerticalAlignSpan(type))

    /** The pieces joined, each keeping its styles. */
    @JvmStatic
    fun getText(vararg texts: CharSequence): CharSequence =
        SpannableStringBuilder().apply { texts.forEach { append(it) } }

    private fun span(text: CharSequence, what: Any): CharSequence =
        SpannableString(text).apply { setSpan(what, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) }
}
