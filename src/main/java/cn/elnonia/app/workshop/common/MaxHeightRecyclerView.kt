/*
 * A RecyclerView that, once maxHeightPx is positive, measures its height under an AT_MOST cap so
 * that longer content scrolls inside the list.
 */
package cn.elnonia.app.workshop.common

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/** 列表最大高度，超出后列表内部滚动。 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Zero or negative turns the cap off; assigning a value does not remeasure by itself and only
     * applies on the next measure pass.
     */
    var maxHeightPx: Int = 0

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val capped = if (maxHeightPx > 0) {
            MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, capped)
    }
}
