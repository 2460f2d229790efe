/*
 * Fits the largest box of a width-to-height ratio into an available area, rounding each side into
 * 1..available. For example, 1080 by 1000 at 0.5625 gives 563 by 1000.
 */
package cn.elnonia.app.widget

import kotlin.math.roundToInt

object CvmPreviewSize {
    fun fit(
        availableWidth: Int,
        availableHeight: Int,
        ratio: Float,
    ): Pair<Int, Int> {
        // Throws IllegalArgumentException for non-positive sizes or a non-positive or non-finite
        // ratio.
        require(availableWidth > 0 && availableHeight > 0 && ratio > 0f && ratio.isFinite())
        val maxWidthByHeight = availableHeight * ratio
        val fittedWidth = minOf(availableWidth.toFloat(), maxWidthByHeight)
        val width = fittedWidth.roundToInt()
            .coerceIn(1, availableWidth)
        val height = (fittedWidth / ratio).roundToInt().coerceIn(1, availableHeight)
        return width to height
    }
}
