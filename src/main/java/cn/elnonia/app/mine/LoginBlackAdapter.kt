/*
 * Binds blocked OnlineDevice entries to item_login_black rows, with BlackVH holding the view
 * binding. The init block registers tv_remove as a child click target, so the screen's child click
 * listener receives taps on it.
 */
package cn.elnonia.app.mine

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemLoginBlackBinding
import cn.elnonia.app.service.vo.OnlineDevice
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LoginBlackAdapter : BaseQuickAdapter<OnlineDevice, BlackVH>(R.layout.item_login_black) {
    init {
        addChildClickViewIds(R.id.tv_remove)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BlackVH {
        return BlackVH(
            ItemLoginBlackBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun convert(holder: BlackVH, item: OnlineDevice) {
        holder.binding.tvName.text =
            "${item.brand ?: ""} ${item.deviceModel ?: ""}".let { if (it.isBlank()) StringUtils.getString(R.string.commons_unknown) else it }
        holder.binding.tvDesc.text = "登录时间：${item.lastLoginTime}"

    }
}

class BlackVH(val binding: ItemLoginBlackBinding) : BaseViewHolder(binding.root)
