/*
 * A password field built on EditorView that inflates its own layout with a clear button and a
 * show/hide toggle. Each of the three constructors repeats the same setup: inflate, wire both
 * buttons to onClick and register the text watcher. After every edit the watcher shows or hides
 * the clear button and calls onTextChange. Clicks either empty the field or switch between masked
 * and plain text.
 */
package com.galtator.widget

import android.content.Context
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import cn.elnonia.app.R

import com.galtator.pro.view.EditorView
import com.britenia.ability.base.CustomTextWatchListener

class PasswordInputView : EditorView, View.OnClickListener {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_password_input, this, true)
        clearInput = findViewById(R.id.clear_input)
        clearInput.setOnClickListener(this)
        findViewById<View>(R.id.show_hide_password).setOnClickListener(this)
        getEditText().addTextChangedListener(textWatcher)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_password_input, this, true)
        clearInput = findViewById(R.id.clear_input)
        clearInput.setOnClickListener(this)
        findViewById<View>(R.id.show_hide_password).setOnClickListener(this)
        getEditText().addTextChangedListener(textWatcher)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_password_input, this, true)
        clearInput = findViewById(R.id.clear_input)
        clearInput.setOnClickListener(this)
        findViewById<View>(R.id.show_hide_password).setOnClickListener(this)
        getEditText().addTextChangedListener(textWatcher)
    }

    /**
     * lateinit because it is assigned in each constructor body; onClick and the watcher use it
     * only after construction.
     */
    private lateinit var clearInput: View

    val inputContent: String
        get() = getInputText().toString()

    var onTextChange: (() -> Unit)? = null

    override fun onClick(v: View) {
        if (v.id == R.id.clear_input) {
            // Setting the text empties the field, which runs the watcher; the watcher hides the
            // clear button and fires onTextChange.
            getEditText().setText(null)
        } else if (v.id == R.id.show_hide_password) {
            // The selection is saved and restored around the transformation change so the cursor
            // and selection stay where they were.
            val selectionStart: Int = getEditText().getSelectionStart()
            val selectionEnd: Int = getEditText().getSelectionEnd()
            // The toggle's selected state means the text is currently visible: selected masks it
            // again, unselected reveals it, and the state is then flipped.
            if (v.isSelected) {
                getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance())
            } else {
                getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            }
            getEditText().setSelection(selectionStart, selectionEnd)
            v.setSelected(!v.isSelected)
        }
    }

    /**
     * Kotlin runs property initializers before a secondary constructor body, so this watcher
     * already exists when the constructors register it.
     */
    private val textWatcher: CustomTextWatchListener = object : CustomTextWatchListener() {
        override fun afterTextChanged(s: Editable) {
            if (s.length > 0) {
                clearInput.setVisibility(VISIBLE)
            } else {
                clearInput.setVisibility(GONE)
            }
            // Runs after every change, including programmatic ones such as clearing.
            onTextChange?.invoke()
        }
    }
}
