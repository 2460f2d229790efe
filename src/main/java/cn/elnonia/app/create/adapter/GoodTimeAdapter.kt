/*
 * Binds time-package items into a multi-type RecyclerView list. Charge types 1 and 2 share one
 * card layout and type 3 uses another. The adapter keeps a selected position and an optional card
 * width; changing either rebinds every row through notifyDataSetChanged. convert compares
 * selectIndex with the holder's layout position to choose selected or normal styling, and it takes
 * hourly-card colors from CvmTypeThemeFactory's current theme. The file also holds a text-drawing
 * Drawable, a helper that swaps a TextView's text for a layered text-and-line background, and a
 * DiffUtil callback.
 */
package cn.elnonia.app.create.adapter

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil

import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmTypeThemeFactory

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.ex.runRecommendContent
import com.galtator.utils.ex.toCloudVMOSBigDecimal

import java.math.BigDecimal

open class GoodTimeAdapter : BaseMultiItemQuickAdapter<GoodTimeWrap, BaseViewHolder>(null) {
    /**
     * While null, the card keeps the width from its layout; once set, the width applies to every
     * row's cl_good_time.
     */
    private var itemWidth: Int? = null  // 允许外部设置宽度
    /**
     * Compared with holder.layoutPosition, so it is an adapter position; the default 0 selects the
     * first row.
     */
    internal var selectIndex = 0

    init {
        // 按chargeType注册布局
        addItemType(1, R.layout.item_good_time_monthly)
        addItemType(2, R.layout.item_good_time_monthly)
        addItemType(3, R.layout.item_good_time_hourly)
    }

    /**
     * Has no bounds check: an index that matches no row leaves every card in normal styling.
     */
    fun updateSelectIndex(index: Int) {
        selectIndex = index
        notifyDataSetChanged()
    }

    fun setItemWidth(widthPx: Int) {
        itemWidth = widthPx
        notifyDataSetChanged()
    }

    fun getSelectIndex() = selectIndex

    /**
     * A null chargeType falls back to 1, the shared card layout. Positions at or past data.size,
     * which the base adapter may add, get a fixed type outside 1–3.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < data.size) {
            data[position].goodTime.chargeType ?: 1
        } else {
            268436275  // 超出数据范围时返回的类型
        }
    }

    override fun convert(holder: BaseViewHolder, item: GoodTimeWrap) {
        val position = holder.layoutPosition
        
        // 设置item宽度
        itemWidth?.let { width ->
            val card = holder.getView<ConstraintLayout>(R.id.cl_good_time)
            // Writes into the card's existing layout params object rather than assigning a new
            // one.
            card.layoutParams.width = width
        }
        
        val theme = CvmTypeThemeFactory.getCurrentTheme()
        Log.e("TAG", "convert: 1111 ${item.goodTime.chargeType}")
        when (item.goodTime.chargeType) {
            1, 2 -> {
                // 获取视图
                val poorTime = holder.getView<TextView>(R.id.tv_active)
                val tv_title_tips = holder.getView<TextView>(R.id.tv_title_tips)
                val cl_card = holder.getView<ConstraintLayout>(R.id.ll_card)
                val tv_title = holder.getView<TextView>(R.id.tv_title)
                val goodPrice = holder.getView<TextView>(R.id.tv_price_now)
                val goodPriceOld = holder.getView<TextView>(R.id.tv_old_price)
                val dayPrice = holder.getView<TextView>(R.id.tv_price_avg)

                // 清除背景和样式
                goodPriceOld.background = null
                // Holders are recycled, so the strike-through flag a type 2 row may have set is
                // cleared here before this row is styled.
                goodPriceOld.paintFlags = goodPriceOld.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                
                // 统一设置颜色
                goodPrice.setTextColor(ColorUtils.getColor(R.color.red_primary))
                tv_title.setTextColor(ColorUtils.getColor(R.color.black))
                goodPriceOld.setTextColor(ColorUtils.getColor(R.color.text_color_secondary))
                tv_title_tips.setTextColor(ColorUtils.getColor(R.color.text_color_secondary))
                dayPrice.setTextColor(ColorUtils.getColor(R.color.text_color_secondary))

                // 设置背景
                if (selectIndex == position) {
                    cl_card.setBackgroundResource(R.drawable.bg_create_package_selected)
                } else {
                    cl_card.setBackgroundResource(R.drawable.bg_create_package_normal)
                }

                // 运行推荐内容
                item.recommendContent.runRecommendContent(poorTime)
                
                // 设置垂直偏移
                val lp = holder.getView<LinearLayout>(R.id.ll_package_text).layoutParams as ConstraintLayout.LayoutParams
                // Must run after runRecommendContent, which decides tv_active's visibility: with
                // the tag shown, the text block sits at the top (0); without it, the block is
                // centred (0.5).
                lp.verticalBias = if (poorTime.visibility == View.VISIBLE) 0f else 0.5f
                
                // 设置文本内容
                tv_title.text = item.goodTime.showContent ?: item.goodTime.goodName ?: ""
                tv_title_tips.text = StringUtils.getString(
                    R.string.devices_count_template,
                    item.goodTime.equipmentNumber?.takeIf { it > 0 } ?: 1
                )
                tv_title_tips.visible()
                
                // 处理价格显示
                val afterCouponPrice = item.goodTime.afterCouponPrice ?: 0
                // A positive afterCouponPrice selects getFormatPrice(true); null counts as 0, so
                // it takes the plain format.
                val price = if (afterCouponPrice > 0) {
                    item.goodTime.getFormatPrice(true)
                } else {
                    item.goodTime.getFormatPrice()
                }
                goodPrice.text = StringUtils.getString(R.string.format_rmb, price)
                
                // Both extra prices start hidden, and only the type 2 branch below can reveal the
                // old price.
                dayPrice.gone()
                goodPriceOld.gone()
                
                // chargeType为2时的特殊逻辑
                if (item.goodTime.chargeType == 2) {
                    dayPrice.gone()
                    // Overwrites the price set above with goodPrice in the hourly format.
                    goodPrice.text = StringUtils.getString(R.string.format_houthly, item.goodTime.goodPrice)
                    
                    // If both prices are null they compare equal, so the old price stays hidden.
                    // Example: goodPrice 5 and currentPrice 8 shows 8 struck through; a
                    // currentPrice of 0 fails the positive check and stays hidden.
                    if (item.goodTime.currentPrice == item.goodTime.goodPrice) {
                        goodPriceOld.gone()
                    } else {
                        item.goodTime.currentPrice?.let {
                            if (it.toBigDecimal().toCloudVMOSBigDecimal() > BigDecimal.ZERO) {
                                goodPriceOld.visible()
                                goodPriceOld.text = StringUtils.getString(R.string.format_houthly, it)
                                goodPriceOld.paintFlags = goodPriceOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            } else {
                                goodPriceOld.gone()
                            }
                        } ?: goodPriceOld.gone()
                    }
                } else {
                    dayPrice.gone()
                    goodPriceOld.gone()
                }
            }
            3 -> {
                // 获取视图
                val poorTime = holder.getView<TextView>(R.id.tv_active)
                val cl_card = holder.getView<LinearLayoutCompat>(R.id.ll_card)
                val tv_title = holder.getView<TextView>(R.id.tv_title)
                val dayPrice = holder.getView<TextView>(R.id.tv_price_avg)
                
                // 运行推荐内容
                item.recommendContent.runRecommendContent(poorTime)
                
                // 设置文本内容
                tv_title.text = item.goodTime.showContent
                // Type 3 shows goodPrice in the hourly format in the price field and never touches
                // old-price styling.
                dayPrice.text = StringUtils.getString(R.string.format_houthly, item.goodTime.goodPrice)
                
                //根据卡片背景设置卡片文字颜色
                if (selectIndex == position) {
                    // The selected background comes from the current theme. Theme value 3 gets a
                    // white title and every other value gets t2_color; unknown values fall back to
                    // the primary price colour.
                    cl_card.background = CvmTypeThemeFactory.getCurrentTheme().shopAdapterTheme.bgDrawable
                    tv_title.setTextColor(
                        ColorUtils.getColor(if (theme.themeValue == 3) R.color.white else R.color.t2_color)
                    )
                    dayPrice.setTextColor(
                        ColorUtils.getColor(
                            when (theme.themeValue) {
                                1 -> R.color.primary
                                2 -> R.color.primary
                                3 -> R.color.gold
                                4 -> R.color.purple
                                5 -> R.color.red
                                else -> R.color.primary
                            }
                        )
                    )
                } else {
                    // The unselected branch resets colours and the background because recycled
                    // holders may carry selected styling.
                    tv_title.setTextColor(ColorUtils.getColor(R.color.t1_color))
                    dayPrice.setTextColor(ColorUtils.getColor(R.color.black))
                    cl_card.setBackgroundResource(R.drawable.shape_card_un_selected)
                }
            }
        }
    }
    
    // 绘制文本的Drawable
    class TextDrawable(private val text: String, textSize: Float, textColor: Int) : Drawable() {
        /**
         * Draws the text left-aligned at bounds.left, with the baseline raised by the paint's
         * descent so descenders stay inside the bottom edge. Alpha and colour filters are ignored.
         */
        private val paint = Paint().apply {
            this.textSize = textSize
            this.color = textColor
            this.isAntiAlias = true
            this.textAlign = Paint.Align.LEFT
        }

        override fun draw(canvas: Canvas) {
            canvas.drawText(
                text,
                bounds.left.toFloat(),
                bounds.bottom.toFloat() - paint.descent(),
                paint
            )
        }

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    // 为TextView设置粗删除线
    fun setThickStrikethrough(textView: TextView, lineThickness: Float = 3f) {
        // Draws one line across the full width of its bounds at the vertical centre, using the
        // TextView's current text colour and the given stroke thickness.
        val strikethrough = object : Drawable() {
            private val paint = Paint().apply {
                color = textView.currentTextColor
                strokeWidth = lineThickness
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            override fun draw(canvas: Canvas) {
                val centerY = bounds.centerY().toFloat()
                canvas.drawLine(
                    bounds.left.toFloat(),
                    centerY,
                    bounds.right.toFloat(),
                    centerY,
                    paint
                )
            }

            override fun setAlpha(alpha: Int) {}
            override fun setColorFilter(colorFilter: ColorFilter?) {}
            override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        }

        // Text, size and colour must be read before the text is cleared below; reading them
        // afterwards would draw nothing. LayerDrawable draws layers in array order, so the line is
        // painted over the text.
        val textDrawable = TextDrawable(textView.text.toString(), textView.textSize, textView.currentTextColor)
        val layers = arrayOf<Drawable>(textDrawable, strikethrough)
        val layerDrawable = LayerDrawable(layers)

        textView.text = null
        textView.background = layerDrawable
    }

    // DiffUtil回调
    class GoodTimeDiffCallback : DiffUtil.ItemCallback<GoodTimeWrap>() {
        /**
         * Items count as the same only when equals holds for the whole wrapper; if equals compares
         * field values, any change reports a removal and insertion instead of a content change.
         */
        override fun areItemsTheSame(oldItem: GoodTimeWrap, newItem: GoodTimeWrap): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: GoodTimeWrap, newItem: GoodTimeWrap): Boolean {
            // Contents match only when all four fields are equal; goodTime is compared with its
            // own equals.
            return oldItem.hint == newItem.hint &&
                   oldItem.recommendContent == newItem.recommendContent &&
                   oldItem.isDefaultSelected == newItem.isDefaultSelected &&
                   oldItem.goodTime == newItem.goodTime
        }
    }
    
    companion object {
        const val DEFAULT_SPAN_COUNT = 4
    }
}
