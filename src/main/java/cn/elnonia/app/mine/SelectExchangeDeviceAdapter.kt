/*
 * Lists cloud devices to choose from for an exchange, each row showing the name with its ID, the
 * remaining authorized time, and a checkbox that mirrors the item's isSelected flag.
 */
package cn.elnonia.app.mine

import android.view.LayoutInflater
import android.view.ViewGroup

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemExchangeSelectDeviceBinding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.FormatterUtils
import com.britenia.ability.utils.ResUtil

class SelectExchangeDeviceAdapter :
    BaseQuickAdapter<CloudVM, EquipmentVH>(R.layout.item_exchange_select_device) {


    var itemListener: ((EquipmentVH, CloudVM) -> Unit)? = null

    override fun convert(holder: EquipmentVH, item: CloudVM) {
        // The optional hook runs at the start of every bind with the holder and item, before the
        // row's fields are filled; when null, nothing runs.
        itemListener?.invoke(holder, item)
        holder.binding.apply {
            tvEquipment.text = item.padName + " (ID: ${item.subCode})"
            // Remaining time is the expiry minus the clock at bind time, so an expiry 2 h 30 min
            // away passes 9,000,000 ms to the formatter; the text only changes when the row is
            // bound again.
            tvLeftDuration.text = ResUtil.getString(
                R.string.commons_cvm_remaining_time,
                FormatterUtils.formatTimeMillisWithDDhhmm(
                    item.authorizedExpirationTimeTamp - System.currentTimeMillis(),
                    ResUtil.getString(R.string.commons_day_format),
                    ResUtil.getString(R.string.commons_hour_format),
                    ResUtil.getString(R.string.commons_minute_format)
                )
            )
            // The checkbox is set from the item on each bind, so a selection has to be written to
            // isSelected to survive row recycling.
            cbExchangeNew.isChecked = item.isSelected
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): EquipmentVH {
        return EquipmentVH(
            ItemExchangeSelectDeviceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}

class EquipmentVH(val binding: ItemExchangeSelectDeviceBinding) : BaseViewHolder(binding.root)
