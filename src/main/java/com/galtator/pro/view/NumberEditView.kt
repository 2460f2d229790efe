package com.galtator.pro.view

import android.content.Context
import android.util.AttributeSet

/**
 * The name layouts and bindings use for the number stepper; it is
 * cn.elnonia.app.widget.NumberEditView.
 */
class NumberEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : cn.elnonia.app.widget.NumberEditView(context, attrs, defStyleAttr)
