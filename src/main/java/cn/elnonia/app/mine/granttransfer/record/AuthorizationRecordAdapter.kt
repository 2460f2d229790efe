/*
 * Binds records through a view-binding holder. Each bind picks the label texts from the record's
 * type and user side, then fills in the values. The layout id given to the constructor goes to the
 * base class, while rows are inflated from the record binding.
 */
package cn.elnonia.app.mine.granttransfer.record

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import cn.elnonia.app.databinding.ItemAuthorizationRecordBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Rows of the grant and transfer records; the labels follow the record's type and side.
 */
class AuthorizationRecordAdapter(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<AuthorizationRecordItem, AuthorizationRecordVH>(layoutResId) {

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) = AuthorizationRecordVH(
        ItemAuthorizationRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun convert(holder: AuthorizationRecordVH, item: AuthorizationRecordItem) {
        // Any type other than 1 is shown as a grant.
        val isTransfer = item.type == 1
        holder.binding.run {
            tvLabelDeviceId.text = "设备ID"
            tvDeviceId.text = item.deviceId
            tvLabelModel.text = "设备型号"
            tvModel.text = item.deviceName
            // userType 0 picks 受让人 or 被授权人, and any other value picks 转让人 or 授权人; e.g. type 1 with
            // userType 1 gives 转让人.
            tvLabelUser.text = when {
                isTransfer -> if (item.userType == 0) "受让人" else "转让人"
                else -> if (item.userType == 0) "被授权人" else "授权人"
            }
            tvUserPhone.text = item.phone
            tvLabelStartTime.text = if (isTransfer) "转让时间" else "开始时间"
            tvStartTime.text = item.startTime
            tvLabelEndTime.text = "到期时间"
            tvEndTime.text = item.endTime
            tvLabelDuration.text = if (isTransfer) "剩余时长" else "授权时长"
            // The same field fills both labels; for a transfer it holds the remaining time.
            tvDuration.text = item.authorizedTime
            // Status is hidden on every row, so makeOverStatus never shows.
            tvStatus.visibility = View.GONE
        }
    }
}

class AuthorizationRecordVH(val binding: ItemAuthorizationRecordBinding) : BaseViewHolder(binding.root)
