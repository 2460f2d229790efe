/*
 * Binds InviteRule items into item_invite_rule views through view binding and stripes the rows.
 * Even adapter positions get a white background, and odd positions get back the layout's own
 * background. InviteRuleVH captures that original background when the holder is created, so it can
 * be restored after the holder is recycled.
 */
package cn.elnonia.app.mine

import android.view.LayoutInflater
import android.view.ViewGroup

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemInviteRuleBinding

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class InviteRuleAdapter :
    BaseQuickAdapter<InviteRule, InviteRuleVH>(R.layout.item_invite_rule) {

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): InviteRuleVH {
        return InviteRuleVH(
            ItemInviteRuleBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun convert(holder: InviteRuleVH, item: InviteRule) {
        holder.binding.tvChargeCount.text = item.chargeCount
        holder.binding.tvReturnRate.text = item.rate
        if (holder.adapterPosition % 2 == 0) {
            holder.binding.root.setBackgroundColor(ColorUtils.getColor(R.color.white))
        } else {
            // Both branches set a background because a recycled holder may still carry the other
            // parity's color. newDrawable gives this row its own drawable instance.
            holder.binding.root.background = holder.defaultBackground?.newDrawable()
        }
    }
}

class InviteRuleVH(val binding: ItemInviteRuleBinding) : BaseViewHolder(binding.root) {
    val defaultBackground = binding.root.background?.constantState
}
