package com.galtator.utils

import android.text.TextPaint
import android.view.View

/**
 * Clickable text drawn in color, underlined only when isUnderline is set.
 */
class ClickableSpan(
    private val color: Int,
    private val isUnderline: Boolean,
    private val onClickEvent: (View) -> Unit
) : android.text.style.ClickableSpan() {

    override fun onClick(widget: View) {
        onClickEvent(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = isUnderline
    }
}
