package com.galtator.pro.view

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import android.app.Dialog

import cn.elnonia.app.R

import com.blankj.utilcode.util.ScreenUtils
import com.galtator.pro.view.util.dp

/**
 * Base of the app's centered alert dialogs: the subclass sets its layout with
 * setDialogContentView and finds its views in contentView; showDialog/dismissDialog show and
 * close it.
 */
open class BaseAlertDialogKt : Dialog {

    constructor(context: Context) : super(context, R.style.Transparent_Dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, R.style.Transparent_Dialog) {
        setCancelable(cancelable)
        setOnCancelListener(cancelListener)
    }

    /** The root view of the layout given to setDialogContentView, or null before that. */
    var contentView: View? = null
        private set

    private val dismissListeners = ArrayList<() -> Unit>()

    init {
        super.setOnDismissListener { dismissListeners.toList().forEach { it() } }
    }

    fun setDialogContentView(@LayoutRes layoutResId: Int) {
        setDialogContentView(LayoutInflater.from(context).inflate(layoutResId, null, false))
    }

    fun setDialogContentView(view: View) {
        contentView = view
        setContentView(view)
    }

    fun setViewClickListener(@IdRes id: Int, listener: (BaseAlertDialogKt, View) -> Unit) {
        contentView?.findViewById<View>(id)?.setOnClickListener { listener(this, it) }
    }

    fun setText(@IdRes id: Int, text: CharSequence?) {
        contentView?.findViewById<TextView>(id)?.text = text
    }

    fun setDialogCancelable(cancelable: Boolean): BaseAlertDialogKt = apply { setCancelable(cancelable) }

    fun setDialogOutsideCancelable(cancelable: Boolean): BaseAlertDialogKt = apply { setCanceledOnTouchOutside(cancelable) }

    /** Runs listener each time the dialog is dismissed. */
    fun addDialogDismissListener(listener: () -> Unit) {
        dismissListeners.add(listener)
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        // Kept beside the dismiss listeners added with addDialogDismissListener.
        listener?.let { addDialogDismissListener { it.onDismiss(this) } }
    }

    open fun showDialog() {
        show()
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Centered, the screen width less 40dp on each side.
            setLayout(
                ScreenUtils.getAppScreenWidth() - 80.dp(context).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    open fun dismissDialog() {
        if (isShowing) dismiss()
    }
}
