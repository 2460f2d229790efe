/*
 * Renders CloudVM records as history rows that show only padName, unlike GrantAdapter, which also
 * appends equipmentId. HistoryVH holds the inflated binding so convert can write straight to
 * tvName.
 */
package cn.elnonia.app.mine.granttransfer.grant

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.databinding.ItemGrantDeviceHistoryBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.bean.cvm.CloudVM

class GrantHistoryAdapter(layoutResId: Int) :
    BaseQuickAdapter<CloudVM, HistoryVH>(layoutResId) {

    /**
     * Creating holders from the binding here replaces the library's default holder creation. So
     * the rows take their layout from ItemGrantDeviceHistoryBinding, not from the constructor's
     * layoutResId.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): HistoryVH {
        return HistoryVH(
            ItemGrantDeviceHistoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun convert(holder: HistoryVH, item: CloudVM) {
        holder.binding.tvName.text = item.padName
    }

}

class HistoryVH(val binding: ItemGrantDeviceHistoryBinding) : BaseViewHolder(binding.root)
