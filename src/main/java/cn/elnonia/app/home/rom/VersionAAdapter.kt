/*
 * Binds image versions to item_group rows, showing each ROM SDK name in one color when selected
 * and another otherwise; itemListener gets each row's binding and item before the text is set, so
 * callers can attach click handlers.
 */
package cn.elnonia.app.home.rom

import android.view.LayoutInflater
import android.view.ViewGroup

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemGroupBinding
import cn.elnonia.app.service.vo.ImageVersionListResp

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class VersionAAdapter(
    layoutResId: Int = R.layout.item_group,
) : BaseQuickAdapter<ImageVersionListResp.ImageInfo, VersionAVH>(layoutResId) {

    /**
     * Invoked on every bind, including when a recycled row is reused for a different item.
     */
    var itemListener: ((ItemGroupBinding, ImageVersionListResp.ImageInfo) -> Unit)? = null

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VersionAVH {
        val binding = ItemGroupBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VersionAVH(binding)
    }

    /**
     * The color is set in both branches on each bind so a recycled row never keeps the previous
     * item's selected color.
     */
    override fun convert(holder: VersionAVH, item: ImageVersionListResp.ImageInfo) {
        itemListener?.invoke(holder.binding, item)
        holder.binding.tvContent.text = item.romSdkName
        holder.binding.tvContent.setTextColor(
            if (item.selected) {
                ColorUtils.getColor(R.color.change_config_btn_gradient_end)
            } else {
                ColorUtils.getColor(R.color.float_ball_header_title)
            }
        )
    }
}
