/*
 * Card whose measured size comes from previewRatio, which is width over height. Bounds fitting
 * wins when it is enabled, both sizes are positive and the height is bounded: the card is then
 * forced to the largest box of that ratio inside the offered space. Otherwise adaptive height
 * fixes the height from the offered width. With neither, CardView measures normally.
 */
package cn.elnonia.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.R
import androidx.cardview.widget.CardView
import kotlin.math.roundToInt

/**
 * 按 [previewRatio] 决定尺寸的预览卡片：[fitWithinBounds] 时按比例放入可用区域，
 * [adaptiveHeight] 时由宽度和比例决定高度。
 */
class CvmPreviewCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.cardViewStyle,
) : CardView(context, attrs, defStyleAttr) {

    var fitWithinBounds = false
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }
    var adaptiveHeight = false
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    var previewRatio = 9f / 16f
        set(value) {
            // 非正数或非有限值直接忽略
            if (!(value > 0f && value.isFinite())) return
            // Rejecting bad values here keeps CvmPreviewSize.fit from failing its ratio check. A
            // layout pass is only requested on a real change.
            if (field == value) return
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
        val availableHeight = MeasureSpec.getSize(heightMeasureSpec)
        // An UNSPECIFIED height mode carries no real limit, so fitting against its size would be
        // meaningless.
        if (fitWithinBounds && availableWidth > 0 && availableHeight > 0 &&
            MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
        ) {
            val size = CvmPreviewSize.fit(availableWidth, availableHeight, previewRatio)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(size.first, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size.second, MeasureSpec.EXACTLY),
            )
        } else if (adaptiveHeight && availableWidth > 0) {
            // Example: width 360 and ratio 0.5625 give an exact height of 640.
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    (availableWidth / previewRatio).roundToInt(),
                    MeasureSpec.EXACTLY,
                ),
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
