/*
 * Binds each CVMGroup to a row showing its groupName, colored with tv_create_phone_price when
 * isSelected and black otherwise.
 */
package cn.elnonia.app.dialog

import cn.elnonia.app.R

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.bean.cvm.CVMGroup

class GroupAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_group) :
    BaseQuickAdapter<CVMGroup, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: CVMGroup) {
        holder.setText(R.id.tv_content, item.groupName)
        holder.setTextColor(
            R.id.tv_content,
            ColorUtils.getColor(
                if (item.isSelected) R.color.tv_create_phone_price else R.color.black
            )
        )
    }
}
