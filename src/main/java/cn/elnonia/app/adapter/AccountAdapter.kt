/*
 * Binds each account record to a list row and marks the row of the signed-in user. Rows come from
 * a view binding, and each shows a phone prefix, the full phone number and the user ID. When the
 * row's userId equals UserManager's current userId, the action text becomes a non-clickable
 * "current login" label. Every other row gets a delete label whose click passes the holder and
 * item to itemListener, which the owner sets; while it is null, the click does nothing.
 */
package cn.elnonia.app.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemAccountBinding
import cn.elnonia.app.service.vo.UserInfoResponse.DataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.androidktx.core.click
import com.galtator.user.UserManager

class AccountAdapter :
    BaseQuickAdapter<DataBean, AccountVh>(R.layout.item_account) {
    var itemListener: ((AccountVh, DataBean) -> Unit)? = null


    /**
     * Inflates with attachToParent false because RecyclerView attaches the row itself, and wraps
     * the binding so convert can reach views without lookups.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): AccountVh {
        val binding = ItemAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AccountVh(binding)
    }

    override fun convert(holder: AccountVh, item: DataBean) {
        // 手机号取前3位作为前缀，为空时显示 ?
        val prefix = item.mobilePhone.orEmpty().trim().let {
            when {
                it.length >= 3 -> it.take(3)
                it.isNotEmpty() -> it
                else -> "?"
            }
        }
        holder.binding.tvPhonePrefix.text = prefix
        holder.binding.userPhone.text = item.mobilePhone
        holder.binding.userName.text = "ID: ${item.userId}"
        if (item.userId == UserManager.userInfo?.userId) {
            holder.binding.tvAction.text = context.getString(R.string.switch_account_current_login)
            holder.binding.tvAction.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.tv_create_phone_price
                )
            )
            // Holders are recycled, so a click listener set while this row held another account
            // must be removed here, or tapping the current account would fire a delete.
            holder.binding.tvAction.setOnClickListener(null)
            holder.binding.tvAction.isClickable = false
        } else {
            holder.binding.tvAction.text = context.getString(R.string.delete)
            holder.binding.tvAction.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.tv_create_phone_price
                )
            )
            holder.binding.tvAction.isClickable = true
            // The lambda captures this bind's holder and item, and the next bind replaces it, so a
            // click always reports the account currently shown.
            holder.binding.tvAction.click {
                itemListener?.invoke(holder, item)
            }
        }
    }
}

class AccountVh(val binding: ItemAccountBinding) : BaseViewHolder(binding.root)
