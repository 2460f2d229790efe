/*
 * Binds each FeedbackItem to a list row. The type and status labels from the item are preferred,
 * and local labels chosen from the numeric codes are used when they are null. LoadMoreModule adds
 * the adapter library's paged loading support.
 */
package cn.elnonia.app.mine.feedback

import android.graphics.Color
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.FeedbackItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FeedbackAdapter : BaseQuickAdapter<FeedbackItem, BaseViewHolder>(R.layout.item_feedback),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: FeedbackItem) {
        holder.setText(R.id.tv_type, item.feedbackTypeText ?: typeText(item.feedbackType))
        holder.setText(R.id.tv_content, item.content.orEmpty())
        holder.setText(R.id.tv_time, formatFeedbackTime(item.createTime))
        holder.setText(R.id.tv_status, item.statusText ?: statusText(item.status))
        // The color always follows the numeric status, even when the item's own statusText is
        // shown: green for 2, blue for 1, grey for anything else, including null.
        holder.getView<TextView>(R.id.tv_status).setTextColor(statusColor(item.status))
        // 已回复且用户未读时显示红点
        val unread = item.status == 2 && item.userRead == 0
        // setGone with true hides the dot. Status 2 with userRead 0 shows it; any other userRead
        // value, including null, hides it.
        holder.setGone(R.id.v_unread_dot, !unread)
    }

    private fun typeText(type: Int?): String = when (type) {
        1 -> "问题反馈"
        2 -> "功能建议"
        3 -> "投诉"
        4 -> "其他"
        else -> "反馈"
    }

    private fun statusText(status: Int?): String = when (status) {
        0 -> "待处理"
        1 -> "处理中"
        2 -> "已回复"
        3 -> "已关闭"
        else -> ""
    }

    private fun statusColor(status: Int?): Int = when (status) {
        2 -> Color.parseColor("#3BA55D")
        1 -> Color.parseColor("#3B82C4")
        else -> Color.parseColor("#9C8F89")
    }
}
