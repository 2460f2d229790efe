/*
 * Binds a label's selling points into rows, loading each sellUrl into iv_image with GlideUtils and
 * putting sellTitle in tv_title; entries without an image or title are not filtered here.
 */
package cn.elnonia.app.create.cvm

import android.widget.ImageView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.GoodLabelResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.GlideUtils

/**
 * 标签详情的卖点列表：每行一张卖点图和它的标题。
 */
class LabelInfoAdapter(layoutResId: Int) :
    BaseQuickAdapter<GoodLabelResponse.TagSell, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: GoodLabelResponse.TagSell) {
        GlideUtils.load(holder.getView<ImageView>(R.id.iv_image), item.sellUrl)
        holder.setText(R.id.tv_title, item.sellTitle)
    }
}
