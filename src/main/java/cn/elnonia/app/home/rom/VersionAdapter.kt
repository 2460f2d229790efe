/*
 * Binds image versions to item_image_version rows, each showing version name, publish time, the
 * ivGms icon when type is "2", and a tip, badge and update button styled by status and publish
 * type. currImage marks the installed version: the row whose imageId matches gets the current
 * badge and no update button. itemListener runs first on each bind so callers can wire clicks.
 */
package cn.elnonia.app.home.rom

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemImageVersionBinding
import cn.elnonia.app.service.vo.ImageVersionListResp

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone

class VersionAdapter : BaseQuickAdapter<ImageVersionListResp.ImageInfo, VersionVH>(
    R.layout.item_image_version
) {
    /**
     * Compared by imageId in convert, so rows reflect a new value only once they are bound again.
     */
    var currImage: ImageVersionListResp.ImageInfo? = null

    var itemListener: ((VersionVH, ImageVersionListResp.ImageInfo) -> Unit)? = null

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VersionVH {
        val binding = ItemImageVersionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VersionVH(binding)
    }

    override fun convert(holder: VersionVH, item: ImageVersionListResp.ImageInfo) {
        val binding = holder.binding
        itemListener?.invoke(holder, item)
        binding.tvVersionName.text = item.versionName
        // Only an explicit false matches, so a null status falls through to the beta check; an
        // outdated beta shows the outdated tip and no beta badge, because this branch wins.
        if (item.status == false) {
            binding.tvTip.text = "当前版本过低，请尽快升级"
            binding.tvTip.setTextColor(ColorUtils.getColor(R.color.red_primary))
            binding.tvTip.visible()
            binding.tvBadge1.gone()

            binding.tvUpdate.setBackgroundResource(R.drawable.selector_dialog_warm_confirm)
        } else if (item.publishType == "beta") {
            binding.tvBadge1.text = "测试版"
            binding.tvBadge1.visible()
            binding.tvTip.text = "此为beta测试版本，请谨慎升级！"
            binding.tvTip.setTextColor(ColorUtils.getColor(R.color.red_primary))
            binding.tvTip.visible()

            binding.tvUpdate.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
        } else {
            binding.tvTip.gone()
            binding.tvBadge1.gone()

            binding.tvUpdate.setBackgroundResource(R.drawable.selector_dialog_warm_confirm)
        }
        // Each branch sets both tvBadge2 and tvUpdate so a recycled row never shows another item's
        // state.
        if (currImage?.imageId == item.imageId) {
            binding.tvBadge2.text = "当前版本"
            binding.tvBadge2.visible()
            binding.tvUpdate.gone()
        } else {
            binding.tvBadge2.gone()
            binding.tvUpdate.visible()
        }
        // Visible only when type is exactly the string "2", gone otherwise.
        binding.ivGms.visibleOrGone(item.type == "2")
        binding.tvTime.text = "发布时间：${item.createTime}"
    }
}

class VersionVH(val binding: ItemImageVersionBinding) : BaseViewHolder(binding.root)
