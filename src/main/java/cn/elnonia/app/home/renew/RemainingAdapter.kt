/*
 * Shows renewal options as cards and highlights one selected position. convert fills the title,
 * price and average price from each item and hands tvActive to the item's recommendContent. It
 * then restyles the card through updateSelectedUI. That method asks selectionPosition whether the
 * holder's position is selected.
 */
package cn.elnonia.app.home.renew

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.elnonia.app.R
import cn.elnonia.app.helper.adapter.SelectionPositionImpl

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.ex.runRecommendContent

class RemainingAdapter(
    layoutResId: Int = R.layout.item_remaining_dialog,
    data: MutableList<RenewGoodTimeWrap>? = null,
) :
    BaseQuickAdapter<RenewGoodTimeWrap, BaseViewHolder>(layoutResId, data) {

    /**
     * Built lazily with 0 and this adapter, and queried by position in updateSelectedUI.
     */
    val selectionPosition by lazy {
        SelectionPositionImpl(0, this@RemainingAdapter)
    }

    override fun convert(helper: BaseViewHolder, item: RenewGoodTimeWrap) {
        val llCard = helper.getView<ConstraintLayout>(R.id.cl_card)
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        val tvPriceAvg = helper.getView<TextView>(R.id.tv_avg_price)
        val tvActive = helper.getView<TextView>(R.id.tv_active)
        tvTitle.text = item.name
        tvPrice.text = item.price
        tvPriceAvg.text = item.avgPrice
        item.goodTime.recommendContent.runRecommendContent(tvActive)
        updateSelectedUI(helper, llCard, tvTitle, tvPrice, tvPriceAvg)
    }

    private fun updateSelectedUI(
        helper: BaseViewHolder,
        llCard: ConstraintLayout,
        tvTitle: TextView,
        tvPrice: TextView,
        tvPriceAvg: TextView,
    ) {
        // Both branches set the background and all three text colors, because recycled holders
        // would otherwise keep the styling of the row they showed before, such as white text on an
        // unselected card.
        val position = helper.layoutPosition
        if (selectionPosition.isSelected(position)) {
            llCard.setBackgroundResource(R.drawable.remaining_v_bean_bg)
            tvTitle.setTextColor(ColorUtils.getColor(R.color.white))
            tvPrice.setTextColor(ColorUtils.getColor(R.color.white))
            tvPriceAvg.setTextColor(ColorUtils.getColor(R.color.white))
        } else {
            tvTitle.setTextColor(ColorUtils.getColor(R.color.black))
            tvPrice.setTextColor(ColorUtils.getColor(R.color.b1_color))
            tvPriceAvg.setTextColor(ColorUtils.getColor(R.color.black))
            llCard.setBackgroundResource(R.drawable.shape_card_un_selected)
        }
    }


}
