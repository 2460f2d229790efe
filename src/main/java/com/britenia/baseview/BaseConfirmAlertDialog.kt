/*
 * Provides a confirm-style alert dialog built on base_dialog_confirm, with chainable setters that
 * fill its title, add content views into the dialog_content container, and set up the cancel and
 * confirm buttons. Each setter looks its view up in contentView and does nothing when that view or
 * contentView is missing. Button text decides visibility: null text hides the button, and the
 * resource overloads map 0 to null. showDialog gives the cancel button a plain dismiss handler
 * when no cancel listener has been set.
 */
package com.britenia.baseview

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.elnonia.app.R

import com.galtator.pro.view.BaseAlertDialogKt

/**
 *  基础提示框
 */
open class BaseConfirmAlertDialog : BaseAlertDialogKt {

    /**
     * Every constructor sets the same layout, so the id lookups below look for dialog_title,
     * dialog_content, dialog_cancel and dialog_confirm in contentView.
     */
    constructor(context: Context) : super(context) {
        setDialogContentView(R.layout.base_dialog_confirm)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setDialogContentView(R.layout.base_dialog_confirm)
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        setDialogContentView(R.layout.base_dialog_confirm)
    }

    fun setDialogTitle(@StringRes title: Int): BaseConfirmAlertDialog {
        setDialogTitle(context.getString(title))
        return this
    }

    fun setDialogTitle(title: CharSequence): BaseConfirmAlertDialog {
        contentView?.findViewById<TextView>(R.id.dialog_title)?.text = title
        return this
    }

    /**
     * Only setCancelClickListener writes this; showDialog reads it to decide whether to install
     * the default dismiss handler.
     */
    private var mCancelClickListener: ((BaseAlertDialogKt, View) -> Unit)? = null


    fun setContent(@LayoutRes layoutResID: Int): BaseConfirmAlertDialog {
        // Inflating with dialog_content as parent but attachToRoot false gives the view that
        // container's layout params; setContent then adds it, so each call appends rather than
        // replaces.
        val root = LayoutInflater.from(context).inflate(layoutResID,
            contentView?.findViewById<ViewGroup>(R.id.dialog_content), false)
        setContent(root)
        return this
    }

    fun setTitleCenter(isCenter: Boolean): BaseConfirmAlertDialog {
        val cancelConstraintSet = ConstraintSet()
        // The set starts as a copy of the dialog's current constraints, so applying it changes
        // only the connections made below.
        cancelConstraintSet.clone(contentView as? ConstraintLayout)

        contentView?.findViewById<TextView>(R.id.dialog_title)?.let {
            cancelConstraintSet.apply {
                val id = it.id
                connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                if (isCenter) {
                    // With isCenter true the title is pinned to both parent edges and sits
                    // centred; with false only the start edge is connected, and any end constraint
                    // copied from the layout stays.
                    connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }
            }
        }
        cancelConstraintSet.applyTo(contentView as? ConstraintLayout)
        return this
    }


    fun setContent(contentView: View): BaseConfirmAlertDialog {
        this.contentView?.findViewById<ViewGroup>(R.id.dialog_content)
            ?.addView(contentView)
        return this
    }


    fun setCancelClickListener(
        text: CharSequence? = null,
        listener: ((BaseAlertDialogKt, View) -> Unit)?
    ): BaseConfirmAlertDialog {
        mCancelClickListener = listener
        contentView?.findViewById<TextView>(R.id.dialog_cancel)?.let {
            if (text == null) {
                it.visibility = View.GONE
            } else {
                it.text = text
                it.visibility = View.VISIBLE
            }
            if (listener == null) {
                it.setOnClickListener(null)
            } else {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener(this@BaseConfirmAlertDialog, v)
                    }
                })
            }
        }
        return this
    }

    open fun setCancelClickListener(@StringRes text: Int = 0, listener: ((BaseAlertDialogKt, View) -> Unit)?): BaseConfirmAlertDialog {
        // For example, setCancelClickListener(0, l) passes null text, so the button is hidden even
        // though l is attached to it.
        return setCancelClickListener(if (text == 0) null else context.getString(text), listener)
    }

    fun setConfirmClickListener(@StringRes text: Int = 0, clickListener: ((BaseAlertDialogKt, View) -> Unit)?): BaseConfirmAlertDialog {
        return setConfirmClickListener(if (text == 0) null else context.getString(text), clickListener)
    }

    open fun setConfirmClickListener(text: String? = null, listener: ((BaseAlertDialogKt, View) -> Unit)?): BaseConfirmAlertDialog {
        contentView?.findViewById<TextView>(R.id.dialog_confirm)?.let {
            if (text == null) {
                it.visibility = View.GONE
            } else {
                it.text = text
                it.visibility = View.VISIBLE
            }
            if (listener == null) {
                it.setOnClickListener(null)
            } else {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener(this@BaseConfirmAlertDialog, v)
                    }
                })
            }
        }
        return this
    }

    fun getConfirmTextView(): TextView = confirmTextView

    val confirmTextView: TextView
        @JvmName("confirmTextView") get() {
            // Uses contentView!!, so reading this before the content view is set throws
            // NullPointerException.
            return contentView!!.findViewById(R.id.dialog_confirm)
        }

    override fun showDialog() {
        // A null mCancelClickListener covers both no call at all and a call with a null listener,
        // and in either case the cancel button gets a dismiss handler here.
        if (mCancelClickListener == null) {
            contentView?.findViewById<TextView>(R.id.dialog_cancel)?.let {
                it.setOnClickListener {
                    dismissDialog()
                }
            }
        }
        super.showDialog()
    }

    override fun dismissDialog() {
        // The custom cancel listener is kept, so a later showDialog leaves its handler in place.
        super.dismissDialog()
    }

}
