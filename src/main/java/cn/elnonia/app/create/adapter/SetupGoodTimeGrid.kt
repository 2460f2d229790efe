/*
 * Sets up a RecyclerView as a grid with spanCount columns and 8dp gaps in both directions. The
 * span of each item is taken from its adapter view type. It removes every existing decoration
 * first, so calling it again does not stack spacing.
 */
package cn.elnonia.app.create.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils

/**
 * 网格布局：类型 1..3 的条目各占一格，其余条目占满整行。
 */
fun RecyclerView.setupGoodTimeGrid(spanCount: Int = 4) {
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
    val d = ConvertUtils.dp2px(8f)
    layoutManager = GridLayoutManager(context, spanCount).apply {
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter is read each time a span is looked up. With no adapter yet, the item
                // takes one span.
                val viewType = adapter?.getItemViewType(position) ?: return 1
                if (viewType in 1..3) {
                    return 1
                }
                return spanCount
            }
        }
    }
    addItemDecoration(GoodTimeGridItemDecoration(spanCount, d, d))
}
