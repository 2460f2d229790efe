/*
 * Binds monthly and hourly package cards into one multi-type list and keeps a single selected
 * position that drives each card's background and text colours. When a list is handed over through
 * setNewInstance, the position of the last item flagged isDefaultSelected is stored as the
 * selection before the base adapter takes the list. After that, convert reads the selection for
 * every row it binds. updateSelectedPosition moves the selection on user choice, refuses disabled
 * hourly items, and reports the chosen position and item through the caller's callback.
 * setItemWidth and renewMonthlyUiStyle change how cards are drawn, so they matter only for rows
 * bound after they are set.
 */
package cn.elnonia.app.create.adapter

import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmTypeThemeFactory
import cn.elnonia.app.helper.adapter.SelectionPositionImpl

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mars.xlog.Log
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.ex.runRecommendContent
import com.galtator.utils.ex.toCloudVMOSBigDecimal

import java.math.BigDecimal

/**
 * The layout passed as monthlyLayoutRes must contain every view id the Monthly branch of convert
 * looks up, with the same view types, because getView casts them. Examples are cl_good_time,
 * tv_active, tv_title, and ll_card as a ConstraintLayout.
 */
class GoodTimeAdapter2 @JvmOverloads constructor(
    private val monthlyLayoutRes: Int = R.layout.item_good_time_monthly,
    /** 续期月卡样式：切换日均价文案与配色 */
    private val renewMonthlyUiStyle: Boolean = false,
) : BaseMultiItemQuickAdapter<GoodTimeWrap, BaseViewHolder>(null) {
    companion object {
        val TAG = "GoodTimeAdapter2"
    }

    init {
        // Item type 0 is bound with the monthly layout and type 1 with the hourly layout. With
        // setupGoodTimeGrid, type 1 takes one span and type 0 fills a whole row.
        addItemType(0, monthlyLayoutRes)
        addItemType(1, R.layout.item_good_time_hourly)
    }

    /**
     * The selection starts at -1, so before any list arrives selectedPositionData goes through
     * getItemOrNull with -1 and yields null.
     */
    private val mCurrentSelectedPosition: SelectionPositionImpl by lazy {
        SelectionPositionImpl(-1, this)
    }

    val selectedPositionData: GoodTimeWrap?
        get() = getItemOrNull(mCurrentSelectedPosition.getSelectionPosition())

    val selectedPosition get() = mCurrentSelectedPosition.getSelectionPosition()
    /**
     * Null leaves the width from the layout as it is. A value is written into cl_good_time's
     * layout params on every bind of either card type.
     */
    private var itemWidth: Int? = null

    fun setItemWidth(width: Int) {
        this.itemWidth = width
    }

    override fun convert(holder: BaseViewHolder, item: GoodTimeWrap) {
        // The holder's layout position is what is compared against the stored selection, so the
        // colours follow the row's current place in the list.
        val position = holder.layoutPosition
        itemWidth?.let {
            val layoutParams =
                holder.getView<ConstraintLayout>(R.id.cl_good_time).layoutParams
            layoutParams.width = it
        }
        // The theme is used only by a selected, enabled hourly card.
        val currentTheme = CvmTypeThemeFactory.getCurrentTheme()
        when (item) {
            is GoodTimeWrap.Monthly -> {
                val tvActive = holder.getView<TextView>(R.id.tv_active)
                val llCard = holder.getView<ConstraintLayout>(R.id.ll_card)
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val tvPriceNow = holder.getView<TextView>(R.id.tv_price_now)
                val tvOldPrice = holder.getView<TextView>(R.id.tv_old_price)
                val tvPriceAvg = holder.getView<TextView>(R.id.tv_price_avg)
                val tvTitleTips = holder.getView<TextView>(R.id.tv_title_tips)
                // The vertical bias below reads tvActive's visibility after this call, so this
                // call has to come before it.
                item.recommendContent.runRecommendContent(tvActive)
                // ll_package_text is optional, so a missing view is skipped. Its bias is 0, which
                // places it at the top, when the active badge shows, and 0.5, which centres it,
                // when it does not.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_package_text)?.let { wrap ->
                    wrap.layoutParams?.let { params ->
                        (params as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                            layoutParams.verticalBias = if (tvActive.visibility == View.VISIBLE) 0f else 0.5f
                        }
                    }
                }
                tvTitle.text = item.goodTime.showContent ?: item.goodTime.goodName
                // A missing coupon price counts as 0. For example, null gives false and 5 gives
                // true, and the flag then makes both price getters run with true.
                val isCouponPrice = (item.goodTime.afterCouponPrice ?: 0) > 0
                tvPriceNow.text = if (isCouponPrice) {
                    StringUtils.getString(
                        R.string.format_rmb,
                        item.goodTime.getFormatPrice(true)
                    )
                } else {
                    StringUtils.getString(R.string.format_rmb, item.goodTime.getFormatPrice())
                }
                // The renew style uses the format_rmb_days text and the normal style uses
                // format_about_per_day. Both styles pick the coupon or plain per-day price by the
                // same flag.
                tvPriceAvg.text =
                    when {
                        renewMonthlyUiStyle -> if (isCouponPrice) {
                            StringUtils.getString(
                                R.string.format_rmb_days,
                                item.goodTime.getSvgPrice(true),
                            )
                        } else {
                            StringUtils.getString(
                                R.string.format_rmb_days,
                                item.goodTime.getSvgPrice(),
                            )
                        }
                        isCouponPrice -> StringUtils.getString(
                            R.string.format_about_per_day,
                            item.goodTime.getSvgPrice(true)
                        )
                        else -> StringUtils.getString(
                            R.string.format_about_per_day,
                            item.goodTime.getSvgPrice()
                        )
                    }
                // The old price shows, struck through, only when it is non-null and still above
                // zero after toCloudVMOSBigDecimal. Every other case hides it, so a recycled row
                // never keeps a stale price.
                item.goodTime.oldGoodPrice?.let {
                    val bigDecimal = it.toBigDecimal().toCloudVMOSBigDecimal()
                    if (bigDecimal > BigDecimal.ZERO) {
                        tvOldPrice.visible()
                        tvOldPrice.paint.flags = tvOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                        tvOldPrice.text =
                            StringUtils.getString(R.string.format_original_price, bigDecimal)
                    } else {
                        tvOldPrice.gone()
                    }
                } ?: tvOldPrice.gone()
                // In the renew style, the title and tips colours stay the same whether or not the
                // card is selected. The old price is recoloured only when it is visible.
                if (renewMonthlyUiStyle) {
                    tvTitle.setTextColor(ColorUtils.getColor(R.color.renew_good_title))
                    tvTitleTips.setTextColor(ColorUtils.getColor(R.color.text_color_1))
                    if (tvOldPrice.visibility == View.VISIBLE) {
                        tvOldPrice.setTextColor(ColorUtils.getColor(R.color.renew_good_old_price))
                    }
                    val selected = mCurrentSelectedPosition.isSelected(position)
                    if (selected) {
                        llCard.setBackgroundResource(R.drawable.bg_renew_good_selected)
                        tvPriceNow.setTextColor(ColorUtils.getColor(R.color.tv_create_phone_price))
                        tvPriceAvg.setTextColor(ColorUtils.getColor(R.color.tv_create_phone_price))
                    } else {
                        llCard.setBackgroundResource(R.drawable.bg_renew_good_unselected)
                        tvPriceNow.setTextColor(ColorUtils.getColor(R.color.renew_good_price_unselected))
                        tvPriceAvg.setTextColor(ColorUtils.getColor(R.color.renew_good_strip_muted))
                    }
                } else {
                    // In the normal style, a selected card turns all five text views white on the
                    // sku_good_selected_bg background. An unselected card restores each of them,
                    // so recycled rows do not keep white text.
                    val selected = mCurrentSelectedPosition.isSelected(position)
                    if (selected) {
                        llCard.setBackgroundResource(R.drawable.sku_good_selected_bg)
                        tvTitle.setTextColor(ColorUtils.getColor(R.color.white))
                        tvPriceNow.setTextColor(ColorUtils.getColor(R.color.white))
                        tvOldPrice.setTextColor(ColorUtils.getColor(R.color.white))
                        tvTitleTips.setTextColor(ColorUtils.getColor(R.color.white))
                        tvPriceAvg.setTextColor(ColorUtils.getColor(R.color.white))
                    } else {
                        llCard.setBackgroundResource(R.drawable.shape_card_d6e3fc_8)
                        tvTitle.setTextColor(ColorUtils.getColor(R.color.base_text_color))
                        tvPriceNow.setTextColor(ColorUtils.getColor(R.color.home_tab_selected_color))
                        tvOldPrice.setTextColor(ColorUtils.getColor(R.color.progress_bg_color))
                        tvTitleTips.setTextColor(ColorUtils.getColor(R.color.text_color_1))
                        tvPriceAvg.setTextColor(ColorUtils.getColor(R.color.progress_bg_color))
                    }
                }
            }

            is GoodTimeWrap.Hourly -> {
                val tvActive = holder.getView<TextView>(R.id.tv_active)
                // The hourly layout's ll_card is a LinearLayoutCompat, unlike the ConstraintLayout
                // used in the monthly layout.
                val llCard = holder.getView<LinearLayoutCompat>(R.id.ll_card)
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                // The hourly price is written into the view with id tv_price_avg.
                val tvPriceNow = holder.getView<TextView>(R.id.tv_price_avg)
                item.recommendContent.runRecommendContent(tvActive)
                tvTitle.text = item.goodTime.showContent
                tvPriceNow.text =
                    StringUtils.getString(R.string.format_houthly, item.goodTime.goodPrice)
                // A disabled hourly card is always drawn greyed out, even if it is the stored
                // selection. updateSelectedPosition refuses to move the selection onto such a
                // card.
                if (item.enabled) {
                    val selected = mCurrentSelectedPosition.isSelected(position)
                    if (selected) {
                        // The current theme supplies both the selected background drawable and the
                        // text colour for the title and price.
                        currentTheme.shopAdapterTheme.apply {
                            llCard.background = bgDrawable
                            tvTitle.setTextColor(textColor)
                            tvPriceNow.setTextColor(textColor)
                        }
                    } else {
                        tvTitle.setTextColor(ColorUtils.getColor(R.color.black))
                        tvPriceNow.setTextColor(ColorUtils.getColor(R.color.black))
                        llCard.setBackgroundResource(R.drawable.shape_card_un_selected)
                    }
                } else {
                    tvTitle.setTextColor(ColorUtils.getColor(R.color.home_tab_un_selected_color))
                    tvPriceNow.setTextColor(ColorUtils.getColor(R.color.home_tab_un_selected_color))
                    llCard.setBackgroundResource(R.drawable.shape_card_un_enabled)
                }
            }
        }
    }

    /**
     * Choosing the position that is already selected does nothing. A disabled hourly item is
     * logged and rejected with no callback. An out-of-range position gives a null item, is not
     * rejected, and reaches block with null data. The callback hands block the requested position
     * and looks the item up again at that position.
     */
    fun updateSelectedPosition(position: Int, block: (pos: Int, data: GoodTimeWrap?) -> Unit) {
        if (!mCurrentSelectedPosition.isSelected(position)) {
            val oldPosition = mCurrentSelectedPosition.getSelectionPosition()
            val newItem = getItemOrNull(position)
            if (newItem != null && newItem is GoodTimeWrap.Hourly && !newItem.enabled) {
                Log.w(TAG, "updateSelectedPosition: $position, $newItem, $oldPosition")
                return
            }
            mCurrentSelectedPosition.setSelectionPosition(
                position
            ) { pos ->
                val data = getItemOrNull(position)
                block(position, data)
            }
        }
    }

    /**
     * Only Hourly items are matched, and only by goodTimeId. The empty callback means no caller is
     * told about the change.
     */
    @Deprecated(message = "使用[setDefaultGoodMonthId]")
    fun setDefaultGoodTimeId(goodTimeId: Int) {
        val index = data.indexOfFirst { it is GoodTimeWrap.Hourly && it.goodTime.goodTimeId == goodTimeId }
        if (index < 0) return
        mCurrentSelectedPosition.setSelectionPosition(index, updateBlock = { pos ->
        })
    }

    /**
     * Monthly items are searched by id first, and Hourly items only if no monthly id matches, so a
     * monthly item wins when both share an id. If neither matches, the selection stays as it was.
     */
    fun setDefaultGoodMonthId(goodMonthId: Int) {
        var index = data.indexOfFirst { it is GoodTimeWrap.Monthly && it.goodTime.id == goodMonthId }
        if (index < 0) {
            index = data.indexOfFirst { it is GoodTimeWrap.Hourly && it.goodTime.id == goodMonthId }
            if (index < 0) return
        }
        mCurrentSelectedPosition.setSelectionPosition(index, updateBlock = { pos ->
        })
    }

    /**
     * The default selection is stored before super.setNewInstance, so rows bound from the new list
     * already see it. The set is skipped when the value would not change.
     */
    override fun setNewInstance(list: MutableList<GoodTimeWrap>?) {
        val getDefaultPosition = getDefaultPosition(list)
        Log.d(TAG, "post:$getDefaultPosition")
        if (mCurrentSelectedPosition.getSelectionPosition() != getDefaultPosition) {
            mCurrentSelectedPosition.setSelectionPositionOnly(getDefaultPosition)
        }
        super.setNewInstance(list)
    }

    /** 最后一个默认选中项的位置，没有则为 0 */
    private fun getDefaultPosition(list: List<GoodTimeWrap>?): Int {
        // For example, with flags at indexes 1 and 3 the result is 3. With no flag set, or with a
        // null or empty list, the result is 0, so the first item becomes the selection if one
        // exists.
        var defaultPosition = 0
        list?.forEachIndexed { index, wrap ->
            val selected = when (wrap) {
                is GoodTimeWrap.Hourly -> wrap.isDefaultSelected
                is GoodTimeWrap.Monthly -> wrap.isDefaultSelected
                else -> false
            }
            if (selected) {
                defaultPosition = index
            }
        }
        return defaultPosition
    }
}
