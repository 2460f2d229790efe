/*
 * Lists the user's queued preorders under a pull-to-refresh layout. setUp sets the title and back
 * button, attaches the adapter, turns load-more off so one request returns the whole list, and
 * runs the first load; each later pull calls loadPreorders again. loadPreorders ends the refresh
 * with the call's outcome and, on success, hands the rows to the adapter, whose convert builds one
 * queue line per row.
 */
package cn.elnonia.app.create.preorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.databinding.ActivityPreorderListBinding
import cn.elnonia.app.databinding.ItemPreorderListBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.PreorderData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch

/**
 * 我的预订单：库存不足时付款的订单在此排队，补货后自动开通云机。
 */
class PreorderListActivity : BaseCompatActivity<ActivityPreorderListBinding>() {

    /**
     * One adapter lives as long as the activity, so each reload swaps its data rather than
     * replacing the RecyclerView's adapter.
     */
    private val adapter = PreorderAdapter()

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityPreorderListBinding =
        ActivityPreorderListBinding.inflate(inflater)

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.clToolbar.titleText.text = "我的预订"
        mBinding.clToolbar.iconBackIcon.setOnClickListener { finish() }
        mBinding.rvPreorderList.adapter = adapter
        mBinding.srlPreorderList.setEnableLoadMore(false)
        mBinding.srlPreorderList.setOnRefreshListener { loadPreorders() }
        loadPreorders()
    }

    private fun loadPreorders() {
        lifecycleScope.launch {
            val resp = httpCall2 { getUserPreorders() }
            // Passing the outcome lets the refresh header end in a success or failure state; the
            // spinner stops either way.
            mBinding.srlPreorderList.finishRefresh(resp.isOk())
            // A failed refresh keeps the list shown before.
            if (resp.isOk()) adapter.setList(resp.data.orEmpty())
        }
    }

    /**
     * Holds the row binding so convert reaches the row's views without findViewById.
     */
    class PreorderVH(val binding: ItemPreorderListBinding) : BaseViewHolder(binding.root)

    /**
     * Layout id 0 is not used, because onCreateDefViewHolder inflates each row through view
     * binding.
     */
    private class PreorderAdapter : BaseQuickAdapter<PreorderData, PreorderVH>(0) {
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): PreorderVH =
            PreorderVH(ItemPreorderListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * Example: name "A" and queueNumber 3 give "A 排队中，前方3台"; a null name is dropped by
         * listOfNotNull, leaving only the queue part.
         */
        override fun convert(holder: PreorderVH, item: PreorderData) {
            // Position 0 means the order is next; a missing position shows only the waiting text.
            holder.binding.tvQueue.text = listOfNotNull(
                item.goodName,
                "排队中" + (item.queueNumber?.let { "，前方${it}台" } ?: "")
            ).joinToString(" ")
        }
    }
}
