/*
 * Shows CloudVM records as rows inflated through ItemDeviceGrantBinding, each labelled with the
 * record's padName followed by its equipmentId in parentheses. GrantVH keeps the binding so
 * convert can write to the row's views directly.
 */
package cn.elnonia.app.mine.granttransfer.grant

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.databinding.ItemDeviceGrantBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.bean.cvm.CloudVM

class GrantAdapter(layoutResId: Int) : BaseQuickAdapter<CloudVM, GrantVH>(layoutResId) {

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): GrantVH {
        return GrantVH(
            ItemDeviceGrantBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun convert(holder: GrantVH, item: CloudVM) {
        // For example, padName "A" with equipmentId 7 shows as "A(7)".
        holder.binding.tvDeviceName.text = item.padName + "(" + item.equipmentId + ")"
    }
}

class GrantVH(val binding: ItemDeviceGrantBinding) : BaseViewHolder(binding.root)
