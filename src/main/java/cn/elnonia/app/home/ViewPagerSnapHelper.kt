/*
 * A PagerSnapHelper that detaches from a list only while it is that list's current fling listener.
 */
package cn.elnonia.app.home

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 单格/穿透视图的分页对齐：每次滑动只翻一页，停下时条目居中。
 */
class ViewPagerSnapHelper : PagerSnapHelper() {

    /**
     * 解除与列表的绑定；列表当前挂的是别的对齐器时不动它。
     */
    fun unAttachToRecyclerView(recyclerView: RecyclerView) {
        if (recyclerView.onFlingListener === this) {
            attachToRecyclerView(null)
        }
    }
}
