/*
 * Shows each Config as a selectable version chip in the create page's version picker. selectIndex
 * holds the adapter position of the chosen row, and updateSelectIndex changes it and redraws every
 * row. convert then picks the name, the corner label and the preorder marker, and applies selected
 * or normal styling by comparing selectIndex with the row's layoutPosition.
 */
package cn.elnonia.app.create.adapter.create

import androidx.appcompat.widget.AppCompatTextView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.isSellOut
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone

/**
 * 创建页选择版本
 */
class GoodConfigAdapter : BaseQuickAdapter<Config, BaseViewHolder>(R.layout.item_model_version) {

    /**
     * Starts at 0, so the first row is highlighted until updateSelectIndex is called; only this
     * class can change it.
     */
    var selectIndex: Int = 0
        private set

    
    fun updateSelectIndex(selectIndex: Int) {
        this.selectIndex = selectIndex
        // Rebinding every row is needed because both the previously selected row and the newly
        // selected row must change their styling.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Config) {
        val selectedPosition = holder.layoutPosition
        val tvText = holder.getView<AppCompatTextView>(R.id.tv_text)
        
        // 版本名称优先使用 versionConfigName
        tvText.text = item.versionConfigName?.ifBlank { null } ?: item.configName
        
        // 标签显示逻辑
        val tvCoupon = holder.getView<AppCompatTextView>(R.id.tv_coupon)
        if (!item.configLogo.isNullOrBlank()) {
            // configLogo 优先级高于 cashierSubscript
            tvCoupon.visibleOrGone(!isSellOut(item) && selectIndex != holder.layoutPosition && item.configLogo.isNotBlank())
            tvCoupon.text = item.configLogo
        } else {
            // configLogo 为空时使用 cashierSubscript
            tvCoupon.visibleOrGone(!item.cashierSubscript.isNullOrBlank())
            tvCoupon.text = item.cashierSubscript
        }
        
        // The preorder marker is visible only for items that isSellOut reports as sold out.
        holder.setGone(R.id.tv_preorder, !isSellOut(item))
        if (selectIndex == selectedPosition) {
            tvText.setTextColor(ColorUtils.getColor(R.color.t2_color))
            tvText.setBackgroundResource(R.drawable.bg_create_version_selected)
        } else {
            tvText.setTextColor(ColorUtils.getColor(R.color.text_color_secondary))
            tvText.setBackgroundResource(R.drawable.bg_create_version_normal)
        }
    }
}
