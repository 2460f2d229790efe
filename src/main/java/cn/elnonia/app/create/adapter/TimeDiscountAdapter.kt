/*
 * Builds one text line per time slot from the slot's range, the package name set through
 * setGoodTime and the formatted price. Blank parts are dropped.
 */
package cn.elnonia.app.create.adapter

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.GoodTime
import cn.elnonia.app.service.vo.TimeExtend
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.ex.toCloudVMOSBigDecimal

/**
 * 限时优惠：套餐在各时间段内的价格，例如「08:00-12:00 ￥9.90」。
 */
class TimeDiscountAdapter : BaseQuickAdapter<TimeExtend, BaseViewHolder>(R.layout.item_limit_time_discount) {

    private var goodTime: GoodTime? = null

    /**
     * The package the rows belong to; its name prefixes each row.
     */
    fun setGoodTime(goodTime: GoodTime?) {
        // Rows are not rebound here, so set this before the list data or refresh afterwards.
        this.goodTime = goodTime
    }

    override fun convert(holder: BaseViewHolder, item: TimeExtend) {
        // A missing price shows "-" like the other price texts.
        val price = item.price?.toBigDecimal()?.toCloudVMOSBigDecimal() ?: "-"
        // A range of 08:00 and 12:00 becomes "08:00-12:00". A null range gives an empty part,
        // which the filter drops.
        val range = item.dateRange.orEmpty().joinToString("-")
        val name = goodTime?.showContent.orEmpty()
        holder.setText(
            R.id.tv_title,
            listOf(range, name, StringUtils.getString(R.string.format_rmb, price))
                .filter { it.isNotBlank() }
                .joinToString(" ")
        )
    }
}
