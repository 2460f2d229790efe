/*
 * Wraps the base editor with a clear button that is shown only while the field holds text and
 * empties the field on tap. Each constructor inflates the layout, wires the button to onClick and
 * the watcher to the edit text, and sets the text and hint colours.
 */
package com.galtator.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import cn.elnonia.app.R

import com.galtator.pro.view.EditorView
import com.britenia.ability.base.CustomTextWatchListener

class TextInputView : EditorView, View.OnClickListener {

    private lateinit var clearInput: View

    constructor(context: Context) : super(context) {
        LayoutInflater
            .from(getContext())
            .inflate(R.layout.view_text_input, this, true)
        clearInput = findViewById(R.id.clear_input)
        clearInput.setOnClickListener(this)
        // textWatcher is declared below, but Kotlin runs property initializers before each
        // secondary constructor body, so it is already set here.
        editText.addTextChangedListener(textWatcher)
        editText.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary))
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.t3_color))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater
            .from(getContext())
            .inflate(R.layout.view_text_input, this, true)
        clearInput = findViewById(R.id.clear_input)
        clearInput.setOnClickListener(this)
        editText.addTextChangedListener(textWatcher)
        editText.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary))
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.t3_color))
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater
            .from(getContext())
            .inflate(R.layout.view_text_input, this, true)
        clearInput = findViewById(R.id.clear_input)
        clearInput.setOnClickListener(this)
        editText.addTextChangedListener(textWatcher)
        editText.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary))
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.t3_color))
    }


    /**
     * Until the first text change, the button keeps the visibility given in the layout.
     */
    private val textWatcher = object : CustomTextWatchListener() {
        override fun afterTextChanged(s: Editable) {
            if (s.isNotEmpty()) {
                clearInput.visibility = VISIBLE
            } else {
                clearInput.visibility = GONE
            }
        }
    }

    /**
     * Dispatches by id, so only the clear button acts; any other view routed here is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Setting null empties the field, which fires textWatcher and hides the clear button.
            R.id.clear_input -> editText.setText(null)
        }
    }
}
