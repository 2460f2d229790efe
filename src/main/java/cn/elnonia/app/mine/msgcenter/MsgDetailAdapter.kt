/*
 * Binds each MessageVo's time and content into a row and keeps a collapse state on the item
 * itself: null means it cannot collapse, true means collapsed and false means expanded. Each bind
 * first hands the holder to itemListener. Once the text is laid out, it decides whether the
 * message can collapse and sets the toggle label, arrow icon and line limit.
 */
package cn.elnonia.app.mine.msgcenter

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemMsgDetailBinding
import cn.elnonia.app.service.vo.MessageVo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone

class MsgDetailAdapter : BaseQuickAdapter<MessageVo, MsgDetailVH>(R.layout.item_msg_detail) {

    /**
     * Invoked at the start of every bind with the holder and its item, so the owner can attach
     * click handlers to the row's views.
     */
    var itemListener: ((MsgDetailVH, MessageVo) -> Unit)? = null

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) =
        MsgDetailVH(ItemMsgDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun convert(holder: MsgDetailVH, item: MessageVo) {
        itemListener?.invoke(holder, item)
        holder.binding.run {
            tvTime.text = item.vcMessageCreateTime
            tvContent.text = item.vcMessageContext
            // Posting waits for layout, since lineCount is not measured before then.
            tvContent.post {
                // Messages longer than 10 lines start collapsed and get an expand/collapse toggle
                when {
                    // Only a null state is changed, so a user's expand or collapse choice survives
                    // rebinding.
                    item.isCollapsed == null && tvContent.lineCount > 10 -> item.isCollapsed = true
                    else -> {}
                }
                tvCollapse.visibleOrGone(item.isCollapsed != null)
                when {
                    item.isCollapsed != null -> {
                        // The first label is shown while collapsed and the second while expanded,
                        // matching the down and up arrows below.
                        tvCollapse.text = if (item.isCollapsed == true) "展开" else "收起"
                        tvCollapse.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            if (item.isCollapsed == true) R.drawable.ic_dropdown_white_wh16 else R.drawable.ic_dropup_white_wh16, 0
                        )
                        tvCollapse.post {
                            tvContent.maxLines = if (item.isCollapsed == true) 10 else Int.MAX_VALUE
                        }
                    }
                    else -> {}
                }
            }
        }
    }

}

class MsgDetailVH(val binding: ItemMsgDetailBinding) : BaseViewHolder(binding.root)
