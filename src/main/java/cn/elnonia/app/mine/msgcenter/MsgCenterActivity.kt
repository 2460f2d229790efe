/*
 * Lists the fixed message categories, each row showing that category's unread count. The counts
 * live in the adapter's unread field: onResume fetches them from the server and redraws every row,
 * and convert reads the matching category's count from that field. Rows bound before the fetch
 * therefore show no badge. Tapping a row starts the detail screen with that category's type in an
 * extras object.
 */
package cn.elnonia.app.mine.msgcenter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityMsgCenterBinding
import cn.elnonia.app.databinding.ItemMsgCenterBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.GetUnReadMessageSizeResp
import com.britenia.baseview.BaseCompatActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import kotlinx.coroutines.launch

/**
 * Message centre: one row per [MsgType] with its unread count; a row opens [MsgDetailActivity].
 */
class MsgCenterActivity : BaseCompatActivity<ActivityMsgCenterBinding>() {

    /**
     * Lazy, so it is built on first use in setUp, when the list is attached.
     */
    private val msgAdapter by lazy { MsgCenterAdapter() }

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityMsgCenterBinding.inflate(layoutInflater)

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.iconBackIcon.click { finish() }
        mBinding.appbar.titleText.text = "消息中心"
        mBinding.rv.adapter = msgAdapter
        // Rows come from the enum in declaration order, not from the server.
        msgAdapter.setList(MsgType.values().toList())
        msgAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, MsgDetailActivity::class.java)
            // Only the category's type number is passed on.
            intent.putExtra("_extra_", MsgDetailActivity.Extras(msgAdapter.getItem(position).type))
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Counts drop as messages are read in the detail page, so they are fetched on every return.
        lifecycleScope.launch {
            // A null data result resets the field and hides every badge.
            msgAdapter.unread = httpCall2(false) { getUnReadMessageSize() }.data
            // All rows are redrawn because any of the four counts may have changed.
            msgAdapter.notifyDataSetChanged()
        }
    }

    private class MsgCenterAdapter : BaseQuickAdapter<MsgType, MsgCenterVH>(R.layout.item_msg_center) {
        var unread: GetUnReadMessageSizeResp? = null

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) =
            MsgCenterVH(ItemMsgCenterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun convert(holder: MsgCenterVH, item: MsgType) {
            // A missing response or category entry counts as 0.
            val count = when (item) {
                MsgType.AFFICHE -> unread?.affiche
                MsgType.TRANSFER -> unread?.transfer
                MsgType.CREATE -> unread?.create
                MsgType.REPAYMENT -> unread?.repayment
            }?.unreadMessageSize ?: 0
            holder.binding.tvTitle.text = item.text
            // Counts above 99 are capped, e.g. 150 shows 99+; a count of 0 hides the badge on the
            // next line.
            holder.binding.tvUnread.text = if (count > 99) "99+" else count.toString()
            holder.binding.tvUnread.visibleOrGone(count > 0)
        }
    }

    private class MsgCenterVH(val binding: ItemMsgCenterBinding) : BaseViewHolder(binding.root)
}
