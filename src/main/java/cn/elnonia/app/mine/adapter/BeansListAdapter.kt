/*
 * Binds bean top-up goods into rows built from LayoutTopupBeansItemBinding through BeanVH. The
 * optional itemListener runs first. After it, convert writes the name, the price, two optional
 * text lines and the row's selected state.
 */
package cn.elnonia.app.mine.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutTopupBeansItemBinding
import cn.elnonia.app.service.vo.BeanGoodListResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone
import com.britenia.ability.utils.ResUtil
import pers.pslilysm.sdk_library.util.FormatterUtil

class BeansListAdapter(resId: Int) :
    BaseQuickAdapter<BeanGoodListResponse.DataBean, BeanVH>(resId) {
    var itemListener: ((BeanVH, BeanGoodListResponse.DataBean) -> Unit)? = null


    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BeanVH =
        BeanVH(
            LayoutTopupBeansItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

    override fun convert(holder: BeanVH, item: BeanGoodListResponse.DataBean) {

        itemListener?.invoke(holder, item)
        val binding = holder.binding
        binding.tvItemVbeanGoodName.text = item.goodName

        // goodPrice is read as hundredths: 1999 becomes 19.99 before formatting and is shown after
        // the money symbol.
        binding.tvItemVbeanGoodPrice.text = ResUtil.getString(R.string.money_symbol) +
                "${FormatterUtil.get_0dot00Formatter().format(item.goodPrice / 100f)}"


        // 推荐语与描述，内容为空时隐藏
        binding.tvRecommend.visibleOrGone((item.goodDesc?.length ?: 0) > 0)
        binding.tvRecommend.text = item.goodDesc
        // This view is tied to recommendContent, so its visibility checks that field rather than
        // goodDesc.
        holder.binding.tvDesc.visibleOrGone((item.recommendContent?.length ?: 0) > 0)
        holder.binding.tvDesc.text = item.recommendContent


        // The selected state follows initialCharge and is written on every bind, so a recycled row
        // does not keep an old highlight.
        binding.root.isSelected = item.initialCharge
    }
}

class BeanVH(val binding: LayoutTopupBeansItemBinding) : BaseViewHolder(binding.root)
