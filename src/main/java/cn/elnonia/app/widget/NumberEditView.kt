/*
 * A numeric stepper: a minus button, an EditText and a plus button, with the value kept within a
 * minimum and a maximum. Every change goes through setNumber, which stores the value and rewrites
 * the text. Rewriting the text runs the TextWatcher, which parses it, clamps out-of-range values
 * by calling setNumber again, and otherwise reports the text to the change listener. The backing
 * setter of mCurrentNumber marks the minus or plus button as selected when the value sits at a
 * bound.
 */
package cn.elnonia.app.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import cn.elnonia.app.R

import com.tencent.mars.xlog.Log

/**
 * Kotlin runs the property initializers below before each secondary constructor body, so
 * mTextColor and the bounds already hold their defaults here.
 */
open class NumberEditView : ConstraintLayout, View.OnClickListener {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_number_editor, this, true)
        mMinusView = findViewById(R.id.editor_minus)
        mPlusView = findViewById(R.id.editor_plus)

        mMinusView.setOnClickListener(this)
        mPlusView.setOnClickListener(this)

        mEditText = findViewById<EditText>(R.id.editor_text)
        mTextColor?.let {
            mEditText.setTextColor(it)
        }

        mEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty or non-numeric text, and digits beyond the Int range, parse to null and
                // fall back to the minimum; for example, empty text stores mMinNumber and reports
                // it while the field stays empty.
                mCurrentNumber = s?.toString()?.toIntOrNull() ?: mMinNumber
                var current = s?.toString()?.toIntOrNull() ?: mMinNumber
                // For example, with max 10, typing 15 calls setNumber(10); that runs this watcher
                // again with 10, which reaches the listener, while the first pass returns without
                // reporting 15.
                if (current > mMaxNumber) {
                    current = mMaxNumber
                    setNumber(current)
                    return
                }

                if (current < mMinNumber) {
                    current = mMinNumber
                    setNumber(current)
                    return
                }
                mTextChangeListener?.invoke(current.toString())
                val min = mMinNumber
                val max = mMaxNumber
                mEditText.setTextColor(
                    if (current > max || min > current) ColorStateList.valueOf(Color.RED) else mTextColor
                )
            }
        })
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NumberEditView)
        //textColor could be a color state list, or color
        var colorStateList: ColorStateList? = null
        val color = ta.getColor(R.styleable.NumberEditView_android_textColor, 0)
        // A resolved color of 0 means the attribute is absent or fully transparent, so a state
        // list is tried next; if that is null too, black is used.
        colorStateList = if (0 == color) {
            ta.getColorStateList(R.styleable.NumberEditView_android_textColor)
        } else {
            ColorStateList.valueOf(color)
        }
        mTextColor = colorStateList ?: ColorStateList.valueOf(Color.BLACK)
        mEditText.setTextColor(mTextColor)

        // The bounds are read before the initial number, so that setNumber clamps it against them.
        // If no initial number is given, the minimum is used.
        mMinNumber = ta.getInt(R.styleable.NumberEditView_android_min, mMinNumber)
        mMaxNumber = ta.getInt(R.styleable.NumberEditView_android_max, mMaxNumber)
        val number = ta.getInt(R.styleable.NumberEditView_currentNumber, mMinNumber)
        setNumber(number)

        ta.recycle()
    }

    /**
     * This constructor reads no styled attributes, so the bounds stay 0 to Int.MAX_VALUE, the text
     * color stays black, and no initial number is set.
     */
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_number_editor, this, true)
        mMinusView = findViewById(R.id.editor_minus)
        mPlusView = findViewById(R.id.editor_plus)

        mMinusView.setOnClickListener(this)
        mPlusView.setOnClickListener(this)

        mEditText = findViewById<EditText>(R.id.editor_text)
        mTextColor?.let {
            mEditText.setTextColor(it)
        }

        mEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                mCurrentNumber = s?.toString()?.toIntOrNull() ?: mMinNumber
                var current = s?.toString()?.toIntOrNull() ?: mMinNumber
                if (current > mMaxNumber) {
                    current = mMaxNumber
                    setNumber(current)
                    return
                }

                if (current < mMinNumber) {
                    current = mMinNumber
                    setNumber(current)
                    return
                }
                mTextChangeListener?.invoke(current.toString())
                val min = mMinNumber
                val max = mMaxNumber
                mEditText.setTextColor(
                    if (current > max || min > current) Color.RED else Color.BLACK
                )
            }
        })
    }

    private fun toInt(str: String, def: Int): Int {
        return try {
            str.toInt()
        } catch (e: Exception) {
            def
        }
    }

    private var mMinNumber = 0
    private var mMaxNumber = Int.MAX_VALUE
    private var mCurrentNumber: Int = 0
        /**
         * For example, with min 0, setting 0 marks minus as selected and plus as not; every write
         * made through setNumber or the watcher updates both buttons.
         */
        @JvmName("setMCurrentNumber") private set(value) {
            mMinusView.isSelected = value <= mMinNumber
            mPlusView.isSelected = value >= mMaxNumber
            field = value
        }

    val currentNumber: Int
        get() = mCurrentNumber

    /**
     * Rewrites the current value so that the watcher clamps it again; call this after setMinNumber
     * or setMaxNumber, because they do not revalidate the value.
     */
    fun refreshNumber() {
        setNumber(mCurrentNumber)
    }

    private var mTextChangeListener: ((String) -> Unit)? = null

    private lateinit var mMinusView: View
    private lateinit var mPlusView: View
    private lateinit var mEditText: EditText

    private var mTextColor: ColorStateList? = ColorStateList.valueOf(Color.BLACK)

    fun getEditText(): EditText {
        return mEditText
    }

    fun setMaxLength(maxLength: Int) {
        // Replaces every existing input filter with a single length limit.
        getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0)
        mEditText.clearFocus()
    }

    override fun onClick(v: View) {
        // Closes the soft keyboard and clears focus before stepping, so a button tap ends any
        // typing in progress.
        hideKeyboard()
        if (v.id == R.id.editor_minus) {
            val newNum = mCurrentNumber - 1
            // A step that would cross a bound is ignored, not clamped.
            if (newNum >= mMinNumber) {
                setNumber(newNum)
            }

        } else if (v.id == R.id.editor_plus) {
            val newNum = mCurrentNumber + 1
            if (newNum <= mMaxNumber) {
                setNumber(newNum)
            }
        }
    }

    /**
     * Returns this so calls can be chained; it only stores the bound.
     */
    fun setMinNumber(min: Int): NumberEditView {
        mMinNumber = min
        return this
    }

    fun setMaxNumber(max: Int): NumberEditView {
        mMaxNumber = max
        return this
    }

    /**
     * setText runs the watcher synchronously before setSelection moves the cursor to the end; any
     * throwable is logged, not rethrown.
     */
    fun setNumber(number: Int): NumberEditView {
        try {
            mCurrentNumber = number
            mEditText.setText(mCurrentNumber.toString())
            mEditText.setSelection(mCurrentNumber.toString().length)
        } catch (ep: Throwable) {
            Log.e("NumberEditView", "setNumber error msg:" + ep.message)
        }
        return this
    }

    /**
     * The listener receives the text as a string, called only from the watcher once the value is
     * within bounds.
     */
    fun setNumberChangeListener(listener: ((String) -> Unit)) {
        mTextChangeListener = listener
    }
}
