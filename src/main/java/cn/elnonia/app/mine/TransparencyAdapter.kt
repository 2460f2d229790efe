/*
 * Shows transparency options as text rows and puts a check icon on the one selected row, which is
 * the row whose position equals transLevel.
 */
package cn.elnonia.app.mine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemTransBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * 透明度列表
 **/
class TransparencyAdapter : BaseQuickAdapter<String, TransparencyVH>(R.layout.item_trans),
    LoadMoreModule {

    /**
     * Position of the selected row. A change only shows on screen after the rows are bound again.
     */
    var transLevel = 0

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): TransparencyVH {
        return TransparencyVH(ItemTransBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun convert(holder: TransparencyVH, item: String) {
        holder.binding.tvTransf.text = item
        // The position comes from the item string, not the holder. For example, a transLevel of 2
        // shows the icon only on the third row.
        holder.binding.ivRight.visibility = if (transLevel == getItemPosition(item)) View.VISIBLE else View.GONE
    }

}

class TransparencyVH(val binding: ItemTransBinding) : BaseViewHolder(binding.root)
