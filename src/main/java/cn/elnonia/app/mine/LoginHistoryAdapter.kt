/*
 * Binds one OnlineDevice to each row of the login-device lists through the item view binding. A
 * constructor flag chooses between a transparent and a drawable row background. Each bind compares
 * the row's deviceId with this device's id, so either list marks the current device the same way.
 */
package cn.elnonia.app.mine

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemLoginHistoryBinding
import cn.elnonia.app.service.vo.OnlineDevice
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule

class LoginHistoryAdapter(private val needHideBackground: Boolean = false)
    : BaseQuickAdapter<OnlineDevice, HistoryVH>(R.layout.item_login_history, null), LoadMoreModule {

    /**
     * Inflates the binding without attaching it to the parent, so each holder exposes typed views
     * through HistoryVH.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): HistoryVH {
        val binding = ItemLoginHistoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return HistoryVH(binding)
    }

    override fun convert(holder: HistoryVH, item: OnlineDevice) {
        // A missing brand or model becomes empty text, which still leaves the joining space. The
        // unknown label is used only when both are missing or blank. Example: brand "X" with a
        // null model gives "X ".
        val subTitle = "${item.brand ?: ""} ${item.deviceModel ?: ""}".let { content ->
            if (content.isBlank()) StringUtils.getString(R.string.commons_unknown)
            else content
        }

        holder.binding.tvName.text = subTitle
        holder.binding.tvDesc.text = "登录时间：${item.lastLoginTime}"

        if (needHideBackground) {
            holder.binding.clContainer.setBackgroundColor(Color.TRANSPARENT)
        } else {
            holder.binding.clContainer.setBackgroundResource(R.drawable.home_header_btn_bg)
        }

        // The current device's row hides the right arrow and shows its own label instead.
        val isCurrentDevice = item.deviceId == DeviceUtils.getUniqueDeviceId()

        holder.binding.ivRight.visibility =
            if (isCurrentDevice) View.GONE else View.VISIBLE

        holder.binding.tvIsCurrentDevice.visibility =
            if (isCurrentDevice) View.VISIBLE else View.GONE
    }
}

class HistoryVH(val binding: ItemLoginHistoryBinding) : BaseViewHolder(binding.root)
