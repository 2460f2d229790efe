/*
 * Binds each OperateBean to one row of the layout passed in, which must contain iv_operate_icon
 * and tv_operate_name.
 */
package cn.elnonia.app.home

import androidx.annotation.LayoutRes
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.OperateBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 批量操作面板的操作项：图标与名称，点击由面板按 itemId 分发。
 */
class OperateAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<OperateBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: OperateBean) {
        // item.icon is used as a drawable resource id.
        holder.setImageResource(R.id.iv_operate_icon, item.icon)
        holder.setText(R.id.tv_operate_name, item.name)
    }
}
