/*
 * Fills each renewal row by handing the item, its position and a single-device renew mode to the
 * row's custom view, which draws the row itself.
 */
package cn.elnonia.app.mine.adapter

import android.app.Activity
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.create.ui.CvmItemRenewView
import cn.elnonia.app.home.RenewMode
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 激活码续费的设备列表：名称、编号与剩余时长，只展示不可勾选。
 */
class RenewPodsAdapter(@Suppress("UNUSED_PARAMETER") activity: Activity) :
    BaseQuickAdapter<CvmItemData.Renew, BaseViewHolder>(R.layout.item_cvm_of_renew) {

    override fun convert(holder: BaseViewHolder, item: CvmItemData.Renew) {
        // Each row builds its mode from its own equipment id as a string; the activity parameter
        // is not used.
        holder.getView<CvmItemRenewView>(R.id.m_renew_view)
            .setViewSelected(holder.layoutPosition, item, RenewMode.SingleMode(item.equipmentId.toString()))
    }
}
