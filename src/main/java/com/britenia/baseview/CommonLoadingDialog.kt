/*
 * Owns one AppCompatDialog, which show builds on first use for the given activity and dismiss
 * discards. The text resource and key listener are kept apart from the dialog and applied on every
 * show, so they can be set before the dialog exists.
 */
package com.britenia.baseview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog

import cn.elnonia.app.R

import com.britenia.baseview.api.OnDialogKeyListener

/**
 * The loading indicator of BaseCompatActivity/BaseCompatFragment: a small dialog with a spinner
 * and a line of text (layout_loading_dialog, text in loading_text).
 */
class CommonLoadingDialog private constructor(private val cancellable: Boolean) {

    private var dialog: AppCompatDialog? = null
    @StringRes
    private var content: Int = R.string.loading
    private var keyListener: OnDialogKeyListener? = null

    fun setLoadingContent(@StringRes content: Int) {
        this.content = content
        dialog?.findViewById<TextView>(R.id.loading_text)?.setText(content)
    }

    fun setOnDialogKeyListener(listener: OnDialogKeyListener?) {
        keyListener = listener
    }

    fun show(activity: Activity) {
        // Showing on a finishing or destroyed activity is skipped, so no dialog is attached to a
        // window that is going away.
        if (activity.isFinishing || activity.isDestroyed) return
        val current = dialog ?: AppCompatDialog(activity, R.style.Transparent_Dialog).apply {
            setContentView(R.layout.layout_loading_dialog)
            setCancelable(cancellable)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }.also { dialog = it }
        // The lambda reads keyListener on each key press, so a listener set later still applies.
        // With no listener it returns false and the dialog handles the key itself.
        current.setOnKeyListener { d, keyCode, event -> keyListener?.onKey(d, keyCode, event) ?: false }
        current.findViewById<TextView>(R.id.loading_text)?.setText(content)
        if (!current.isShowing) current.show()
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        // Dropping the reference makes the next show build a new dialog, which may belong to a
        // different activity.
        dialog = null
    }

    companion object {
        @JvmStatic
        fun defaultLoadingView(cancellable: Boolean): CommonLoadingDialog = CommonLoadingDialog(cancellable)
    }
}
