/*
 * Binds bean bill rows through view binding for a BRVAH list that supports load more. The balance
 * and pad code views are always hidden. Edit mode adds a selector that reflects each item's
 * selected flag.
 */
package cn.elnonia.app.mine.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutBeanHistoryItemBinding
import cn.elnonia.app.service.vo.BillHistoryResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.gone
import com.galtator.utils.visible

/**
 * 云豆明细：类型、数量（收入为正、支出为负）、备注与时间；编辑模式下每行显示选择框。
 */
class HistoryListAdapter :
    BaseQuickAdapter<BillHistoryResponse.DataBean, HistoryListAdapter.HistoryVH>(R.layout.layout_bean_history_item),
    LoadMoreModule {

    /** Rows show their selector only while this is true; callers rebind after changing it. */
    var isEditMode = false

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): HistoryVH =
        HistoryVH(LayoutBeanHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun convert(holder: HistoryVH, item: BillHistoryResponse.DataBean) {
        holder.binding.apply {
            historyType.text = item.billTypeName
            // Income shows with a plus sign, e.g. +100; spending is already negative.
            beansCount.text = item.amount?.let { if (it > 0) "+$it" else it.toString() } ?: "--"
            orderNumber.text = item.remark
            orderTime.text = item.createTime
            beansBalance.gone()
            tvItemVbeanHistoryPadCode.gone()
            if (isEditMode) ivItemVbeanHistorySelector.visible() else ivItemVbeanHistorySelector.gone()
            // The selected state is set even while the selector is hidden, so it is already right
            // when edit mode turns on.
            ivItemVbeanHistorySelector.isSelected = item.isSelected
        }
    }

    /**
     * Keeps the binding so convert can reach the row's views directly.
     */
    class HistoryVH(val binding: LayoutBeanHistoryItemBinding) : BaseViewHolder(binding.root)
}
