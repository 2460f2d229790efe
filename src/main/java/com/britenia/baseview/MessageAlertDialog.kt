/*
 * A confirm dialog whose content is one text view with id dialog_message. Each constructor builds
 * the same 12sp view, with no font padding, 8dp bottom padding and a colour resource, and passes
 * it to setContent. The setMessage overloads find the view by id inside contentView and return the
 * dialog for chaining.
 */
package com.britenia.baseview

import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cn.elnonia.app.R
import com.galtator.utils.dp

open class MessageAlertDialog : BaseConfirmAlertDialog {


    /**
     * All three constructors build identical text views, so a styling change must be made in each
     * of them.
     */
    constructor(context: Context) : super(context) {
        AppCompatTextView(this.context).apply {
            includeFontPadding = false
            setBackground(null)
            setPadding(0, 0, 0, dp(8))
            setId(R.id.dialog_message)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(
                ContextCompat.getColor(
                    this.context,
                    R.color.renew_goods_tab_text_normal
                )
            )
        }.let(this::setContent)
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        AppCompatTextView(this.context).apply {
            includeFontPadding = false
            setBackground(null)
            setPadding(0, 0, 0, dp(8))
            setId(R.id.dialog_message)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(
                ContextCompat.getColor(
                    this.context,
                    R.color.renew_goods_tab_text_normal
                )
            )
        }.let(this::setContent)
    }

    @JvmOverloads
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        AppCompatTextView(this.context).apply {
            includeFontPadding = false
            setBackground(null)
            setPadding(0, 0, 0, dp(8))
            setId(R.id.dialog_message)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(
                ContextCompat.getColor(
                    this.context,
                    R.color.renew_goods_tab_text_normal
                )
            )
        }.let(this::setContent)
    }


    /**
     * 设置message字符串id
     * */
    fun setMessage(message: Int): MessageAlertDialog {

        // The resource id is resolved with context.getString and then goes to the CharSequence
        // overload.
        return setMessage(context.getString(message))
    }

    /**
     * 设置message内容
     * */
    fun setMessage(message: CharSequence): MessageAlertDialog {
        // If contentView is null or no longer contains dialog_message, the text is silently not
        // set.
        contentView?.findViewById<TextView>(R.id.dialog_message)?.let {
            it.text = message
        }
        return this
    }

    /**
     * Runs the block with the message TextView as receiver, so any property can be set, for
     * example setMessage { maxLines = 3 }.
     */
    fun setMessage(block: (TextView.()->Unit)): MessageAlertDialog {
        contentView?.findViewById<TextView>(R.id.dialog_message)?.let {
            block.invoke(it)
        }
        return this
    }
}
