/*
 * Binds each CloudVM to a number item that shows its index, and flags one item as selected to mark
 * the current CloudVM.
 */
package cn.elnonia.app.home.strategy

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.RvItemPenetrateNumberBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galtator.bean.cvm.CloudVM

/**
 * 穿透模式数字序号适配器
 */
class PenetrateNumberAdapter :BaseQuickAdapter<CloudVM, NumberVH>(R.layout.rv_item_penetrate_number){

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): NumberVH {
        val binding = RvItemPenetrateNumberBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NumberVH(binding)
    }

    /**
     * The text is the item's index turned into a string, and isSelected drives any state-based
     * drawables in the item.
     */
    override fun convert(holder: NumberVH, item: CloudVM) {
        val binding = holder.binding
        binding.tvNumber.text = ""+item.index
        binding.tvNumber.isSelected = item.isSelected
    }

    /**
     * Clears every flag, then selects the first item whose equipmentId matches vm. With ids A, B
     * and C and vm B, only B ends up selected. If nothing matches, no item is selected, and the
     * whole list is rebound.
     */
    fun setCurrCVM(vm: CloudVM){
        data.forEach { it.isSelected = false }
        data.find { it.equipmentId == vm.equipmentId}?.isSelected = true
        notifyDataSetChanged()
    }
}

class NumberVH(val binding: RvItemPenetrateNumberBinding) : BaseViewHolder(binding.root)
