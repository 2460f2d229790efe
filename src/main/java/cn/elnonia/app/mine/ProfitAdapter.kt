/*
 * Binds invitation profit records into a list, one row per record showing the invited user's
 * mobile number, the creation time and the reward bean amount; ProfitVH holds the row's view
 * binding so convert sets the fields directly.
 */
package cn.elnonia.app.mine

import android.view.LayoutInflater
import android.view.ViewGroup

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemInviteProfitBinding
import cn.elnonia.app.service.vo.InvitationProfitDetailsResponse

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.britenia.ability.utils.ResUtil

class ProfitAdapter :
    BaseQuickAdapter<InvitationProfitDetailsResponse.Data.Record, ProfitVH>(R.layout.item_invite_profit) {


    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ProfitVH {
        return ProfitVH(
            ItemInviteProfitBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun convert(
        holder: ProfitVH,
        item: InvitationProfitDetailsResponse.Data.Record
    ) {
        holder.binding.apply {
            tvInviteProfitPhone.text = item.userMobile
            tvInviteProfitTime.text = item.createTime
            // A null rewardBeans shows 0 in the balance string; otherwise the number's text is
            // formatted in.
            tvInviteProfitBean.text = ResUtil.getString(R.string.v_bean_balance,item.rewardBeans?.toString()?:0)
        }
    }
}

class ProfitVH(val binding: ItemInviteProfitBinding) : BaseViewHolder(binding.root)
