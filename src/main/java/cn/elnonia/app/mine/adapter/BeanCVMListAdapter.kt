/*
 * Binds VolcanoTimeGoodsResponse.Data items into rows built from ItemMyBeanCvmBuyBinding, and
 * CvmVH carries that binding so views are reached directly. For each row, convert first passes the
 * holder and item to the optional itemListener. It then sets the card background level, the title,
 * the description and the hourly price, and picks a text colour from goodsLevel.
 */
package cn.elnonia.app.mine.adapter

import android.graphics.drawable.LevelListDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemMyBeanCvmBuyBinding
import cn.elnonia.app.service.vo.VolcanoTimeGoodsResponse
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BeanCVMListAdapter(resId: Int) :
    BaseQuickAdapter<VolcanoTimeGoodsResponse.Data, CvmVH>(resId) {
    /**
     * Invoked at the start of every bind, before the adapter writes its own values, so the
     * adapter's text and colours override anything it sets on the same views.
     */
    var itemListener: ((CvmVH, VolcanoTimeGoodsResponse.Data) -> Unit)? = null
    /**
     * Rows are inflated from the generated binding here, not from the layout id passed to the
     * constructor.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): CvmVH {
        return CvmVH(
            ItemMyBeanCvmBuyBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun convert(
        holder: CvmVH,
        item: VolcanoTimeGoodsResponse.Data
    ) {
        itemListener?.invoke(holder, item)
        val drawable = holder.binding.clCard.background
        // Only a LevelListDrawable background reacts. A null goodsLevel is drawn as level 1, which
        // the colour switch below also treats as the default.
        if (drawable is LevelListDrawable) {
            drawable.level = item.goodsLevel ?: 1
        }
        holder.binding.tvTitle.setText("${item.goodsName} ${item.configName}")
        holder.binding.tvModelDesc.text = item.goodsDesc
        holder.binding.tvPrice.setText(
            StringUtils.getString(R.string.format_houthly, item.goodsPrice)
        )
        // Levels 2, 3 and 4 get white, yellow and b10 text; 1, null and any other level fall to
        // t1. The colour is set on every bind, so a recycled row never keeps the previous item's
        // colour.
        when (item.goodsLevel) {
            2 -> {
                holder.binding.tvTitle.setTextColor(ColorUtils.getColor(R.color.white))
                holder.binding.tvModelDesc.setTextColor(ColorUtils.getColor(R.color.white))
            }
            3 -> {
                holder.binding.tvTitle.setTextColor(ColorUtils.getColor(R.color.yellow_primary))
                holder.binding.tvModelDesc.setTextColor(ColorUtils.getColor(R.color.yellow_primary))
            }
            4 -> {
                holder.binding.tvTitle.setTextColor(ColorUtils.getColor(R.color.b10_color))
                holder.binding.tvModelDesc.setTextColor(ColorUtils.getColor(R.color.b10_color))
            }
            else -> {
                holder.binding.tvTitle.setTextColor(ColorUtils.getColor(R.color.t1_color))
                holder.binding.tvModelDesc.setTextColor(ColorUtils.getColor(R.color.t1_color))
            }
        }
    }
}

class CvmVH(val binding: ItemMyBeanCvmBuyBinding) : BaseViewHolder(binding.root)
