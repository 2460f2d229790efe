/*
 * Shows storage packages for purchase, creating each row from a view binding instead of a layout
 * id so the holder carries typed views. Binding a row first hands the holder and item to an
 * optional caller hook. It then fills the tip badge, name, duration, price and a struck-through
 * old price.
 */
package cn.elnonia.app.cloudspace

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutBuyStorageItemBinding
import cn.elnonia.app.service.vo.StorageGoodsResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.utils.GlideUtils

/**
 * Adapter 继承 BaseQuickAdapter，重写 onCreateDefViewHolder
 */
class StorageListAdapter :
        BaseQuickAdapter<StorageGoodsResponse.DataBean, StorageVH>(R.layout.layout_buy_storage_item, null) {

    /**
     * Set by the caller to adjust each row; it runs on every bind, including rebinds of recycled
     * rows.
     */
    var itemListener: ((StorageVH, StorageGoodsResponse.DataBean) -> Unit)? = null

    // 1. 重写这个方法：使用 ViewBinding 手动创建 ViewHolder
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): StorageVH {
        val inflater = LayoutInflater.from(parent.context)
        val binding = LayoutBuyStorageItemBinding.inflate(inflater, parent, false)
        return StorageVH(binding)
    }

    // 2. 重写这个方法：转换数据 (只做数据绑定，不做 inflate)
    override fun convert(holder: StorageVH, item: StorageGoodsResponse.DataBean) {
        // 获取 binding (holder 里已经有了，直接用)
        val binding = holder.binding

        // Runs before the fields below are written, so any of those views it changes is
        // overwritten.
        itemListener?.invoke(holder, item)

        // --- 数据绑定逻辑 ---

        // 角标
        binding.ivTip.visibleOrGone(!item.subscriptTips.isNullOrBlank())
        GlideUtils.load(binding.ivTip, item.subscriptTips)

        binding.tvName.text = item.storageName

        item.useTime?.let {
            // useTime is divided by 60 and then by 24 before the day suffix is added; 4320 shows
            // as 3.
            binding.tvUseTime.text =
                "${context.getString(R.string.valid_duration_s, "${it / 60 / 24}天")}"
        }

        binding.itemPrice.text = "${context.getString(R.string.format_yundou, item.parValue.toString())}"

        // The old price stays hidden when it is null, and its text is only replaced when a value
        // is present.
        binding.itemOldPrice.visibleOrGone(item.oldParValue != null)
        // Strike-through is added to the paint's other flags, such as anti-aliasing.
        binding.itemOldPrice.paint.flags = binding.itemOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        item.oldParValue?.let {
            binding.itemOldPrice.text = "${context.getString(R.string.format_yundou, it.toString())}"
        }
    }
}

class StorageVH(val binding: LayoutBuyStorageItemBinding) : BaseViewHolder(binding.root)
