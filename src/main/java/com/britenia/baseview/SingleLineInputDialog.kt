/*
 * A confirm dialog whose content is base_dialog_input. Every setter reaches the EditText inside
 * the EditorView with id dialog_input through getEditText and returns the dialog for chaining.
 */
package com.britenia.baseview

import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.widget.EditText
import androidx.annotation.StringRes
import cn.elnonia.app.R
import com.galtator.pro.view.EditorView
import com.galtator.utils.removeAtIf

/**
 * 单行文本输入的dialog
 * */
class SingleLineInputDialog : BaseConfirmAlertDialog {

    constructor(context: Context) : super(context) {
        setContent(R.layout.base_dialog_input)
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?,
    ) : super(
        context,
        cancelable,
        cancelListener
    ) {
        setContent(R.layout.base_dialog_input)
    }

    @JvmOverloads
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setContent(R.layout.base_dialog_input)
    }

    fun setHint(@StringRes text: Int): SingleLineInputDialog {
        return apply { getEditText().setHint(text) }
    }

    fun setHint(text: CharSequence?): SingleLineInputDialog {
        return apply { getEditText().setHint(text) }
    }

    fun setText(text: CharSequence?): SingleLineInputDialog {
        return apply { getEditText().setText(text) }
    }


    fun getEditText(): EditText {
        // Throws NullPointerException if contentView is null or has no dialog_input view.
        return contentView?.findViewById<EditorView>(R.id.dialog_input)!!.editText
    }

    val editText: EditText
        /**
         * The JvmName gives Java callers editText(), because a default getter named getEditText
         * would clash with the method above.
         */
        @JvmName("editText") get() = getEditText()

    /**
     * 设置最大输入字数
     * */
    fun setMaxLength(maxLength: Int): SingleLineInputDialog {
        return apply {
            getEditText().apply {
                // Filters that are LengthFilter are dropped with removeAtIf before the new one is
                // added, and other filters are kept. So setMaxLength(20) followed by
                // setMaxLength(10) leaves a single 10-character limit.
                filters = (filters?.toMutableList() ?: mutableListOf()).removeAtIf {
                    it is InputFilter.LengthFilter
                }.apply {
                    add(InputFilter.LengthFilter(maxLength))
                }.toTypedArray<InputFilter>()
            }
        }
    }

}
