/*
 * Binds each order item to an item_order_manage row. Title and status are trimmed, the amount is
 * shown unchanged, and the second line joins duration and subtitle.
 */
package cn.elnonia.app.mine.order

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.OrderManageItem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderManageAdapter : BaseQuickAdapter<OrderManageItem, BaseViewHolder>(R.layout.item_order_manage) {

    override fun convert(holder: BaseViewHolder, item: OrderManageItem) {
        holder.setText(R.id.tv_order_title, item.orderContentTitle.normalizeText())
        holder.setText(R.id.tv_order_status, item.orderStatusText.normalizeText())
        holder.setText(R.id.tv_order_duration, buildTagText(item))
        holder.setText(R.id.tv_order_amount, item.amountText)
    }

    /**
     * Both parts present gives "duration · subtitle". One part gives just that part, and neither
     * gives "--". Parts are trimmed first, so a value of spaces only counts as absent.
     */
    private fun buildTagText(item: OrderManageItem): String {
        val duration = item.durationText.normalizeText()
        val subTitle = item.orderContentSub.normalizeText()
        return when {
            duration.isNotBlank() && subTitle.isNotBlank() -> "$duration · $subTitle"
            duration.isNotBlank() -> duration
            subTitle.isNotBlank() -> subTitle
            else -> "--"
        }
    }

    /**
     * A null or blank-after-trim string becomes the fallback, which is empty by default. Anything
     * else is returned trimmed.
     */
    private fun String?.normalizeText(fallback: String = ""): String {
        return this?.trim().orEmpty().ifEmpty { fallback }
    }
}
