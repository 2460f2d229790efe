package com.galtator.utils.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Draws its text aligned vertically within the line, instead of on the shared baseline (for
 * example small unit text centred beside a large price).
 */
class TextVerticalAlignSpan(private val alignType: VerticalAlignType) : ReplacementSpan() {

    enum class VerticalAlignType { CENTER }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        paint.measureText(text, start, end).toInt()

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val fm = paint.fontMetricsInt
        val baseline = when (alignType) {
            VerticalAlignType.CENTER -> (top + bottom) / 2f - (fm.descent + fm.ascent) / 2f
        }
        canvas.drawText(text, start, end, x, baseline, paint)
    }
}
