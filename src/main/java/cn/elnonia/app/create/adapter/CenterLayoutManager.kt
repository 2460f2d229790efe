/*
 * A LinearLayoutManager whose smooth scrolls end with the target item's centre on the list's
 * centre, at a slower pace than the default scroller.
 */
package cn.elnonia.app.create.adapter

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 点击的条目平滑滚动到列表中间。
 */
class CenterLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * lastPosition is where the previous scroll ended. The scroller measures from the current
     * layout, so only the target position decides the distance.
     */
    @Suppress("UNUSED_PARAMETER")
    fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        lastPosition: Int,
        position: Int
    ) = smoothScrollToPosition(recyclerView, state, position)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Out-of-range positions are ignored, which includes every position in an empty list.
        if (position < 0 || position >= itemCount) return
        val scroller = CenterSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Returns the difference of the two centres. With box 0..1000 and view 100..300, 500 - 200
         * = 300, so the view moves 300 px toward the middle. snapPreference is ignored.
         */
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)

        /**
         * This gives 100 ms per inch of travel, four times slower than LinearSmoothScroller's
         * default of 25.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
            100f / displayMetrics.densityDpi
    }
}
