/*
 * Adds a check box to the message dialog that stays hidden until setCheckBoxText is called. Its
 * overloads return this subclass so calls can be chained. The three-argument confirm listener
 * wraps the base two-argument one and reads the box's state when the button is clicked.
 */
package com.britenia.baseview

import android.content.Context
import android.view.View
import android.widget.CheckBox

import androidx.annotation.StringRes

import com.galtator.pro.view.BaseAlertDialogKt

/**
 * MessageAlertDialog with an optional "don't show again" check box under the message; the
 * three-argument confirm callback receives whether it is ticked.
 */
open class BaseConfirmTipsDialog(context: Context) : MessageAlertDialog(context) {

    private val checkBox = CheckBox(this.context).apply {
        visibility = View.GONE
        // Inside apply, setContent resolves to the dialog's method and receives the new box.
        setContent(this)
    }

    fun setCheckBoxText(@StringRes text: Int): BaseConfirmTipsDialog {
        checkBox.setText(text)
        checkBox.visibility = View.VISIBLE
        return this
    }

    fun setMessage(message: String): BaseConfirmTipsDialog {
        // The cast selects the base CharSequence overload; without it, the call would pick this
        // String method again and recurse.
        setMessage(message as CharSequence)
        return this
    }

    fun setDialogTitle(title: String): BaseConfirmTipsDialog {
        setDialogTitle(title as CharSequence)
        return this
    }

    fun setConfirmClickListener(
        @StringRes text: Int,
        callback: (BaseAlertDialogKt, View, Boolean) -> Unit
    ): BaseConfirmTipsDialog {
        setConfirmClickListener(text) { dialog, view -> callback(dialog, view, checkBox.isChecked) }
        return this
    }

    override fun setCancelClickListener(
        @StringRes text: Int,
        callback: ((BaseAlertDialogKt, View) -> Unit)?
    ): BaseConfirmTipsDialog {
        super.setCancelClickListener(text, callback)
        return this
    }
}
