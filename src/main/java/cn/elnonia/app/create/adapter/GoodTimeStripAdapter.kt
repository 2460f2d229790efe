/*
 * Binds one good-time option into a strip-style card for a multi-type list, comparing the holder
 * position with the inherited selectIndex to choose a selected or normal background. Every price
 * and count comes from item.goodTime. The title falls back from showContent to goodName to empty
 * text. The price area takes one of two paths, chosen by chargeType: an hourly rate, or a currency
 * price that can add a per-day average line.
 */
package cn.elnonia.app.create.adapter

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.elnonia.app.R
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.ex.runRecommendContent
import java.math.BigDecimal

class GoodTimeStripAdapter : GoodTimeAdapter() {
    init {
        // Types 1, 2 and 3 share one layout, so convert branches on chargeType rather than on item
        // type.
        addItemType(GoodTimeWrap.TYPE_HOURLY, R.layout.item_good_time_strip)
        addItemType(2, R.layout.item_good_time_strip)
        addItemType(3, R.layout.item_good_time_strip)
    }

    override fun convert(holder: BaseViewHolder, item: GoodTimeWrap) {
        // The card is highlighted by this layout position, so it counts as selected only while it
        // sits at selectIndex.
        val position = holder.layoutPosition

        val llCard = holder.getView<ConstraintLayout>(R.id.ll_card)
        val tvActive = holder.getView<TextView>(R.id.tv_active)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvDevicesCount = holder.getView<TextView>(R.id.tv_equipment_count)
        val tvPriceNow = holder.getView<TextView>(R.id.tv_price_now)
        val tvPriceAvg = holder.getView<TextView>(R.id.tv_price_avg)

        // Both branches set a background so that a recycled holder never keeps the previous card's
        // highlight.
        if (selectIndex == position) {
            llCard.setBackgroundResource(R.drawable.bg_create_package_selected)
        } else {
            llCard.setBackgroundResource(R.drawable.bg_create_package_normal)
        }

        tvTitle.text = item.goodTime.showContent ?: item.goodTime.goodName ?: ""
        // A null, zero or negative equipmentNumber shows as 1; e.g. 0 becomes 1 and 4 stays 4.
        val quantity = item.goodTime.equipmentNumber.takeIf { it?.let { it > 0 } == true } ?: 1

        tvDevicesCount.text = StringUtils.getString(R.string.devices_count_template, quantity)

        item.recommendContent.runRecommendContent(tvActive)
        // Charge type 3 is billed by the hour
        if (item.goodTime.chargeType == 3) {
            tvPriceNow.text = StringUtils.getString(
                R.string.format_houthly,
                item.goodTime.goodPrice
            )
            // Both price paths set tvPriceAvg's visibility, so a recycled view cannot keep a stale
            // average line.
            tvPriceAvg.gone()
        } else {
            // Use the coupon price only when a positive one is set
            val useCoupon = item.goodTime.afterCouponPrice?.let { it > 0 } == true
            tvPriceNow.text =
                StringUtils.getString(R.string.format_rmb, item.goodTime.getFormatPrice(useCoupon))

            // The average line shows only for a non-null value above zero; e.g. null or 0 hides
            // it, while 12.5 shows it in the days format.
            item.goodTime.getSvgPrice(useCoupon).let {
                if (it != null && it.compareTo(BigDecimal.ZERO) > 0) {
                    tvPriceAvg.visible()
                    tvPriceAvg.text =
                        StringUtils.getString(R.string.format_rmb_days, it)
                } else {
                    tvPriceAvg.gone()
                }
            }
        }
    }
}
