/*
 * Gives grid items spacing so that every gap between columns measures spacingH and every gap
 * between rows measures spacingV. Each item takes a share of the gap on each of its sides, and the
 * outer edges stay at zero. Items spanning the full row get no side insets.
 */
package cn.elnonia.app.create.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格间距：列间按 [spacingH]、行间按 [spacingV] 均分到各条目；占满整行的条目左右不留间距。
 */
class GoodTimeGridItemDecoration(
    private val spanCount: Int,
    private val spacingH: Int,
    private val spacingV: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val pos = parent.getChildAdapterPosition(view)
        if (pos == RecyclerView.NO_POSITION) return
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanSizeLookup = layoutManager.spanSizeLookup
        val adapter = parent.adapter ?: return
        if (adapter.itemCount == 0) return
        val lastPosition = adapter.itemCount - 1
        // The row count comes from the row index of the last item. It relies on the span lookup
        // answering the same way for every position.
        val groupCount = spanSizeLookup.getSpanGroupIndex(lastPosition, spanCount) + 1
        val groupIndex = spanSizeLookup.getSpanGroupIndex(pos, spanCount)

        // For example, with spacingV 8 and 3 rows, the row insets as top/bottom are 0/6, 2/3 and
        // 5/0. Each inner gap then adds up to 8, and the outer edges are 0.
        outRect.top = spacingV * groupIndex / groupCount
        outRect.bottom = spacingV - (groupIndex + 1) * spacingV / groupCount

        if (layoutParams.spanSize == spanCount) {
            outRect.left = 0
            outRect.right = 0
            return
        }

        val spanIndex = spanSizeLookup.getSpanIndex(pos, spanCount)
        // For example, with spacingH 8 and 4 columns, the insets as left/right for columns 0 to 3
        // are 0/6, 2/4, 4/2 and 6/0. Each gap between columns then adds up to 8.
        outRect.left = spacingH * spanIndex / spanCount
        outRect.right = spacingH - (spanIndex + layoutParams.spanSize) * spacingH / spanCount
    }
}
