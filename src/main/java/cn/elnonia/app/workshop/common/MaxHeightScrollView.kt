/*
 * A ScrollView that caps its own height at maxHeightPx through an AT_MOST spec and scrolls its
 * content within that height.
 */
package cn.elnonia.app.workshop.common

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * 限制高度的 ScrollView：在 max 高度内自身滚动。
 */
class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScrollView(context, attrs) {

    var maxHeightPx: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A positive cap replaces the parent's height spec instead of combining with it; otherwise
        // the parent's spec passes through unchanged.
        val newSpec = if (maxHeightPx > 0) {
            MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, newSpec)
    }
}
