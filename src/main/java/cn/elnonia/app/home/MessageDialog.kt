/*
 * Builds a dialog from the dialog_stop_billing layout and routes clicks on its cancel text,
 * confirm area and close icon to an OnMessageListener. The chainable setters store each string and
 * push it into its view through attachToTextView, which shows or hides that view. Overriding
 * dismiss lets the listener hear every dismissal. The listener interface also keeps two persistent
 * flags in VMOSMMKV that start true and can only be switched off.
 */
package cn.elnonia.app.home

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV

import com.galtator.pro.view.BaseAlertDialogKt

class MessageDialog : BaseAlertDialogKt {

    /**
     * The click lambdas read this field when a click happens, so the listener can be set or
     * replaced at any time after construction; while it is null, clicks and dismissals go
     * unreported.
     */
    private var mOnMessageListener: OnMessageListener? = null

    /**
     * Each of these holds the last value passed to its setter.
     */
    private var mTitle: String? = null
    private var mMessage: String? = null
    private var mWarning: String? = null
    private var mCancelText: String? = null
    private var mConfirmText: String? = null

    /**
     * All three constructors repeat the same setup, differing only in their super arguments; the
     * lookups come after setDialogContentView so they search that layout, and a missing view or
     * null contentView simply skips its handler through the safe calls.
     */
    constructor(context: Context) : super(context) {
        setDialogContentView(R.layout.dialog_stop_billing)
        contentView?.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
            mOnMessageListener?.onClickCancel(this, it)
        }
        // The handler sits on the ll_dialog_confirm container rather than on the tv_dialog_confirm
        // text, so taps on the sub line also count as confirm.
        contentView?.findViewById<LinearLayoutCompat>(R.id.ll_dialog_confirm)?.setOnClickListener {
            mOnMessageListener?.onClickConfirm(this, it)
        }
        // Close is reported to the listener rather than dismissing directly; with no listener set,
        // tapping it does nothing.
        contentView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            mOnMessageListener?.onClickClose(this, it)
        }
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setDialogContentView(R.layout.dialog_stop_billing)
        contentView?.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
            mOnMessageListener?.onClickCancel(this, it)
        }
        contentView?.findViewById<LinearLayoutCompat>(R.id.ll_dialog_confirm)?.setOnClickListener {
            mOnMessageListener?.onClickConfirm(this, it)
        }
        contentView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            mOnMessageListener?.onClickClose(this, it)
        }
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(
        context, cancelable, cancelListener
    ) {
        setDialogContentView(R.layout.dialog_stop_billing)
        contentView?.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
            mOnMessageListener?.onClickCancel(this, it)
        }
        contentView?.findViewById<LinearLayoutCompat>(R.id.ll_dialog_confirm)?.setOnClickListener {
            mOnMessageListener?.onClickConfirm(this, it)
        }
        contentView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            mOnMessageListener?.onClickClose(this, it)
        }
    }

    /**
     * Setters store first, then update the view, and return this so calls can be chained before
     * showing.
     */
    fun setTitle(title: String?): MessageDialog {
        this.mTitle = title
        title.attachToTextView(contentView?.findViewById<TextView>(R.id.tv_title))
        return this
    }

    fun setMessage(message: String?): MessageDialog {
        this.mMessage = message
        message.attachToTextView(contentView?.findViewById<TextView>(R.id.tv_message))
        return this
    }

    fun setWarning(warning: String?): MessageDialog {
        this.mWarning = warning
        warning.attachToTextView(contentView?.findViewById<TextView>(R.id.tv_warning))
        return this
    }

    fun setCancelText(cancelText: String?): MessageDialog {
        this.mCancelText = cancelText
        cancelText.attachToTextView(contentView?.findViewById<TextView>(R.id.tv_dialog_cancel))
        return this
    }

    /**
     * When subConfirmText is omitted, null still goes through attachToTextView, so every call also
     * updates tv_dialog_confirm_sub.
     */
    fun setConfirmText(confirmText: String?, subConfirmText: String? = null): MessageDialog {
        this.mConfirmText = confirmText
        confirmText.attachToTextView(contentView?.findViewById<TextView>(R.id.tv_dialog_confirm))
        subConfirmText.attachToTextView(contentView?.findViewById<TextView>(R.id.tv_dialog_confirm_sub))
        return this
    }

    fun setOnMessageListener(onMessageListener: OnMessageListener?): MessageDialog {
        this.mOnMessageListener = onMessageListener
        return this
    }

    /**
     * The base dismissal runs first, so onDismiss sees a dialog that is already dismissed.
     */
    override fun dismiss() {
        super.dismiss()
        mOnMessageListener?.onDismiss(this)
    }

    interface OnMessageListener {
        /**
         * This default makes close dismiss the dialog unless an implementation overrides it.
         */
        fun onClickClose(dialog: MessageDialog, view: View?) {
            dialog.dismissDialog()
        }

        /**
         * 按取消
         *
         * @param dialog
         * @param view
         */
        fun onClickCancel(dialog: MessageDialog, view: View?)

        /**
         * 按确认
         *
         * @param dialog
         * @param view
         */
        fun onClickConfirm(dialog: MessageDialog, view: View?)

        /**
         * dismiss listener
         *
         * @param dialog
         */
        fun onDismiss(dialog: MessageDialog) {}

        /**
         * Each mode has its own key and reads true until setDoubleWaring stores false. For
         * example, after setDoubleWaring(true), isDoubleWaring(true) returns false while
         * isDoubleWaring(false) still returns true.
         */
        fun isDoubleWaring(isMulti: Boolean): Boolean {
            return if (isMulti) {
                VMOSMMKV.default_().getBoolean(
                    "double_waring_multi",
                    true
                )
            } else {
                VMOSMMKV.default_().getBoolean(
                    "double_waring_single",
                    true
                )
            }
        }

        /**
         * This only ever writes false, so nothing in this interface turns a flag back on.
         */
        fun setDoubleWaring(isMulti: Boolean) {
            if (isMulti) {
                VMOSMMKV.default_().putBoolean(
                    "double_waring_multi",
                    false
                )
            } else {
                VMOSMMKV.default_().putBoolean(
                    "double_waring_single",
                    false
                )
            }
        }
    }
}
