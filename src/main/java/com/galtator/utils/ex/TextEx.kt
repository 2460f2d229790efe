package com.galtator.utils.ex

import android.widget.TextView

import java.math.BigDecimal
import java.math.RoundingMode

/** Null, empty, blank and the text "null" all count as no text. */
fun String?.isNullOrEmptyPower(): Boolean = isNullOrBlank() || this == "null"

/** Runs notEmpty with the text, or empty when it is no text in the sense of isNullOrEmptyPower. */
fun String?.runNullOrEmptyPower(notEmpty: (String) -> Unit, empty: () -> Unit) {
    if (isNullOrEmptyPower()) empty() else notEmpty(this!!)
}

/** Shows a goods recommendation tag in textView, or hides the view when there is none. */
fun String?.runRecommendContent(textView: TextView?) {
    runNullOrEmptyPower({
        textView?.text = it
        textView?.visibility = TextView.VISIBLE
    }, {
        textView?.visibility = TextView.GONE
    })
}

/** A duration in seconds as whole days. */
fun Int.secondToDays(): Int = this / 86_400

/** A price in fen as yuan with two decimals, e.g. 1990 -> 19.90. */
fun BigDecimal.toCloudVMOSBigDecimal(): BigDecimal = divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
