/*
 * Binds CVMGroup items into drawer rows that show the group name, a count equal to the size of
 * userPads, either the all icon or the folder icon, and a name color chosen by selection state.
 */
package cn.elnonia.app.home

import android.graphics.Color
import android.widget.ImageView

import cn.elnonia.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.bean.cvm.CVMGroup

/** 分组抽屉列表适配器，每个 item 显示分组图标、分组名称和分组内数量 */
class GroupDrawerListAdapter : BaseQuickAdapter<CVMGroup, BaseViewHolder>(R.layout.item_group_drawer) {

    /** 当前选中的 groupId，用于高亮显示 */
    var selectedGroupId: Int? = null

    /**
     * A row is highlighted when its groupId equals selectedGroupId. convert reads that field only
     * at bind time, so changing it affects rows only after they are rebound.
     */
    override fun convert(holder: BaseViewHolder, item: CVMGroup) {
        val isSelected = item.groupId == selectedGroupId

        // 分组名称
        holder.setText(R.id.tv_group_name, item.groupName.orEmpty())

        // 分组内云手机数量
        holder.setText(R.id.tv_group_count, item.userPads.size.toString())

        // 选中高亮
        holder.itemView.isSelected = isSelected

        // 分组图标区分：全部 vs 普通分组
        val iconView = holder.getView<ImageView>(R.id.iv_group_icon)
        // Only the group whose id equals ALL_GROUP_ID (-1) gets the all icon; every other id gets
        // the folder icon.
        if (item.groupId == ALL_GROUP_ID) {
            iconView.setImageResource(R.drawable.ic_group_all)
        } else {
            iconView.setImageResource(R.drawable.ic_group_folder)
        }

        // 选中/默认文字颜色
        holder.setTextColor(
            R.id.tv_group_name,
            Color.parseColor(if (isSelected) "#BC5D43" else "#332321")
        )
    }

    companion object {
        /** "全部" 分组的固定 ID */
        private const val ALL_GROUP_ID = -1
    }
}
