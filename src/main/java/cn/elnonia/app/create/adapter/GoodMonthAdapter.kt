/*
 * Tab bar of goods. The row whose layout position equals selectIndex gets the primary text colour,
 * a fake-bold title and a visible underline. The other rows get the secondary colour.
 */
package cn.elnonia.app.create.adapter

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.CloudGood
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 商品（机型）选择栏：选中的商品名加粗并显示下划线。
 */
class GoodMonthAdapter : BaseQuickAdapter<CloudGood, BaseViewHolder>(R.layout.item_goods) {

    /**
     * Starts at 0, so the first good is selected before any choice is made. Only updateSelectIndex
     * changes it.
     */
    var selectIndex: Int = 0
        private set

    /**
     * Rebinds every row, so both the old and the new selected tab are restyled.
     */
    fun updateSelectIndex(index: Int) {
        selectIndex = index
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: CloudGood) {
        val selected = holder.layoutPosition == selectIndex
        holder.setText(R.id.tvTitle, item.goodName)
        holder.setTextColor(
            R.id.tvTitle,
            ColorUtils.getColor(if (selected) R.color.t1_color else R.color.text_color_secondary)
        )
        holder.getView<android.widget.TextView>(R.id.tvTitle).paint.isFakeBoldText = selected
        holder.setVisible(R.id.v_tab_underline, selected)
    }
}
