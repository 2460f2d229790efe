package cn.elnonia.app.helper.adapter

/**
 * 管理列表的选中状态
 *
 * 提供选中项的查询、更新以及状态判断功能
 */
interface SelectionPosition {
    /**
     * 当前选中的位置索引
     */
    fun getSelectionPosition(): Int

    /**
     * 判断指定位置是否被选中
     */
    fun isSelected(position: Int): Boolean

    /**
     * 设置选中的位置，需要结合执行相应的点击事件
     */
    fun setSelectionPosition(position: Int, updateBlock: ((Int) -> Unit))

    /**
     * 直接设置选中的位置索引
     */
    fun setSelectionPositionOnly(position: Int)
}
