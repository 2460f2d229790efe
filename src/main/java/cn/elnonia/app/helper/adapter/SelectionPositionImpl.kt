/*
 * Keeps one selected index for a RecyclerView adapter; setSelectionPosition redraws the old and
 * new rows and calls back, while setSelectionPositionOnly changes the index without redrawing or
 * calling back.
 */
package cn.elnonia.app.helper.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.helper.One

/**
 * [SelectionPosition] 接口的默认实现，用于管理 RecyclerView 列表的选中状态
 *
 * - 处理选中项的位置记录与更新
 * - 通过 adapter.notifyItemChanged 自动刷新视图
 * - 提供选中状态查询功能
 */
class SelectionPositionImpl(
    private val defaultIndex: Int = -1,
    private val adapter: RecyclerView.Adapter<*>
) : SelectionPosition {
    private val onePosition by lazy { One(defaultIndex) }

    override fun getSelectionPosition(): Int {
        return onePosition.value
    }

    override fun setSelectionPosition(position: Int, updateBlock: ((Int) -> Unit)) {
        // Reselecting the current index is a no-op: no redraw, no callback.
        if (position != onePosition.value) {
            val oldPosition = onePosition.value
            onePosition.value = position
            notifyItemChanged(oldPosition)
            notifyItemChanged(position)
            updateBlock(position)
        }
    }

    /**
     * -1 means nothing selected, so it is skipped; e.g. moving from -1 to 3 redraws only row 3.
     */
    private fun notifyItemChanged(oldPosition: Int) {
        if (-1 != oldPosition) {
            adapter.notifyItemChanged(oldPosition)
        }
    }

    override fun isSelected(position: Int): Boolean {
        return onePosition.value == position
    }

    override fun setSelectionPositionOnly(position: Int) {
        onePosition.value = position
    }
}
