/*
 * Shows or hides a TextView depending on whether the string passes the isNullOrEmptyPower check.
 */
@file:JvmName("MessageDialogKt")

package cn.elnonia.app.home

import android.widget.TextView

import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.ex.isNullOrEmptyPower

/**
 * A null textView is ignored.
 */
fun String?.attachToTextView(textView: TextView?) {
    if (isNullOrEmptyPower()) {
        textView?.gone()
    } else {
        textView?.visible()
        textView?.text = this
    }
}
