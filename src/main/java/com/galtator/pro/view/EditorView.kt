/*
 * A composite input field: the constructor inflates view_editor into this ConstraintLayout, finds
 * the inner EditText and two side containers, then reads android text attributes from XML and
 * applies them to the EditText. Children declared inside it in XML get EditorView.LayoutParams
 * through generateLayoutParams. onViewAdded then uses their viewContainer value to move them out
 * of the ConstraintLayout into the left or right container. Text is read and written only through
 * the inner EditText, which is exposed both as methods and as JvmName-renamed properties.
 */
package com.galtator.pro.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import cn.elnonia.app.R

import com.galtator.pro.view.util.sp

open class EditorView : ConstraintLayout {
    /**
     * Pixel size applied to the EditText with COMPLEX_UNIT_PX; it starts from 13.sp(context) and
     * is replaced by android:textSize when that attribute is given.
     */
    private var edTextSize: Float
    private lateinit var leftViewContainer: ViewGroup
    private lateinit var rightViewContainer: ViewGroup
    private lateinit var etEditText: EditText
    private var etInputType: Int = EditorInfo.TYPE_CLASS_TEXT

    /**
     * Stays null until XML supplies a color, and getEtTextColor then falls back to gray, so an
     * unset textColor shows gray text rather than the EditText's theme default.
     */
    private var etTextColor: ColorStateList? = null
    private fun getEtTextColor(): ColorStateList {
        return etTextColor ?: ColorStateList.valueOf(Color.GRAY)
    }

    /**
     * Same null-then-gray fallback as etTextColor, used for the hint color.
     */
    private var etTextHintColor: ColorStateList? = null
    private fun getEtTextHintColor(): ColorStateList {
        return etTextHintColor ?: ColorStateList.valueOf(Color.GRAY)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        edTextSize = 13.sp(this.context)
        LayoutInflater.from(context).inflate(R.layout.view_editor, this, true)

        leftViewContainer = findViewById(R.id.left_side_layout)
        rightViewContainer = findViewById(R.id.right_side_layout)
        etEditText = findViewById(R.id.editor)

        // Without attrs, as when built from code, only the defaults reach the EditText: text input
        // type, gray colors and the 13.sp size.
        if (null != attrs) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.EditorView)
            etInputType =
                a.getInt(R.styleable.EditorView_android_inputType, EditorInfo.TYPE_CLASS_TEXT)
            edTextSize = a.getDimensionPixelSize(
                R.styleable.EditorView_android_textSize, edTextSize.toInt()
            ).toFloat()

            // A literal color gives a nonzero int and becomes a single-color list. A result of 0
            // means the attribute is absent or transparent, so the list form is tried, which
            // leaves the field null when the attribute is absent.
            val textColor = a.getColor(R.styleable.EditorView_android_textColor, 0)
            if (textColor == 0) {
                etTextColor =
                    a.getColorStateList(R.styleable.EditorView_android_textColor)
                if (getEtTextColor() == null) {
                    ColorStateList.valueOf(Color.BLACK)
                }
            } else {
                etTextColor = ColorStateList.valueOf(textColor)
            }
            val textColorHint = a.getColor(R.styleable.EditorView_android_textColorHint, 0)
            if (textColorHint == 0) {
                etTextHintColor = a.getColorStateList(
                    R.styleable.EditorView_android_textColorHint
                )
                if (getEtTextHintColor() == null) {
                    ColorStateList.valueOf(Color.GRAY)
                }
            } else {
                etTextHintColor = ColorStateList.valueOf(textColorHint)
            }

            etEditText.hint = a.getString(R.styleable.EditorView_android_hint)

            etEditText.apply {
                // Existing filters are kept and a LengthFilter is appended; without
                // android:maxLength its limit is Int.MAX_VALUE, which never trims input.
                filters = (etEditText.filters?.toMutableList() ?: mutableListOf()).apply {
                    add(
                        InputFilter.LengthFilter(
                            a.getInt(
                                R.styleable.EditorView_android_maxLength,
                                Int.MAX_VALUE
                            )
                        )
                    )
                }.toTypedArray()
                gravity = a.getInt(
                    R.styleable.EditorView_android_gravity,
                    Gravity.CENTER_VERTICAL or Gravity.LEFT
                )
            }

            // Every read from a must happen before this call, since the TypedArray is handed back
            // here.
            a.recycle()
        }

        // Runs after the attribute block so that XML values and defaults both reach the EditText
        // through this one path.
        etEditText.apply {
            inputType = etInputType
            setTextColor(getEtTextColor())
            setHintTextColor(getEtTextHintColor())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, edTextSize)
        }
    }

    fun getEditText(): EditText {
        return etEditText
    }

    /**
     * JvmName keeps this getter from clashing on the JVM with getEditText(), which has the same
     * signature; inputText below does the same for getInputText().
     */
    val editText: EditText
        @JvmName("editText") get() = etEditText
    /**
     * Runs for each child added, including XML children of EditorView. A child whose LayoutParams
     * carry viewContainer LEFT or RIGHT is detached and re-added to the matching side FrameLayout,
     * wrap_content in both axes, with its margins copied and containerGravity as its gravity. Any
     * other child stays a normal constraint child.
     */
    override fun onViewAdded(child: View?) {
        if (child != null && child.layoutParams is LayoutParams) {
            val lp = (child.layoutParams as LayoutParams)
            if (null != lp.viewContainer && lp.viewContainer == Gravity.LEFT) {
                removeView(child)
                child.layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = lp.containerGravity
                    leftMargin = lp.leftMargin
                    rightMargin = lp.rightMargin
                    topMargin = lp.topMargin
                    bottomMargin = lp.bottomMargin
                }
                leftViewContainer.addView(child)
                return
            } else if (null != lp.viewContainer && lp.viewContainer == Gravity.RIGHT) {
                removeView(child)
                child.layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = lp.containerGravity
                    leftMargin = lp.leftMargin
                    rightMargin = lp.rightMargin
                    topMargin = lp.topMargin
                    bottomMargin = lp.bottomMargin
                }
                rightViewContainer.addView(child)
                return
            }
        }
        super.onViewAdded(child)
    }

    /**
     * Replaces the whole text, passing a null value straight to EditText.setText.
     */
    fun setKeyword(kw: CharSequence?) {
        etEditText.setText(kw)
    }

    fun getInputText(): CharSequence {
        return etEditText.text
    }

    val inputText: CharSequence
        @JvmName("inputText") get() = etEditText.text

    /**
     * Makes XML children carry EditorView.LayoutParams so that onViewAdded can read viewContainer.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Constraint layout params extended with the side container a child belongs to and its gravity
     * inside that container; only the XML constructor fills these two fields.
     */
    class LayoutParams : ConstraintLayout.LayoutParams {
        var viewContainer: Int? = null
        var containerGravity = Gravity.CENTER_VERTICAL

        constructor(c: Context?, attrs: AttributeSet?) : super(c, attrs) {
            // Without a context no attributes can be read, so viewContainer stays null and
            // containerGravity stays CENTER_VERTICAL.
            if (c == null) return
            c.obtainStyledAttributes(attrs, R.styleable.EditorView_Layout).apply {
                // Attribute value 1 maps to Gravity.LEFT and 2 maps to Gravity.RIGHT. A value of
                // -1 (absent) or any other value leaves viewContainer null, so the child is not
                // moved.
                when (getInt(R.styleable.EditorView_Layout_viewContainer, -1)) {
                    1 -> viewContainer = Gravity.LEFT
                    2 -> viewContainer = Gravity.RIGHT
                }
                containerGravity = getInt(
                    R.styleable.EditorView_Layout_android_layout_gravity,
                    Gravity.CENTER_VERTICAL
                )
                recycle()
            }
        }

        constructor(source: ViewGroup.LayoutParams?) : super(source)
        constructor(source: ConstraintLayout.LayoutParams?) : super(source)
        constructor(width: Int, height: Int) : super(width, height)

        /**
         * These equal the viewContainer attribute values mapped in the XML constructor; this class
         * does not read them.
         */
        companion object {
            @Deprecated("")
            const val LEFT = 1

            @Deprecated("")
            const val RIGHT = 2
        }
    }
}
