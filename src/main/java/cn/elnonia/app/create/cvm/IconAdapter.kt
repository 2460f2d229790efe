/*
 * Binds image-and-title items: each url is loaded into iv_image through GlideUtils and the title
 * goes into tv_title, with a diff callback keyed on the url.
 */
package cn.elnonia.app.create.cvm

import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.ImageData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.GlideUtils

/**
 * 硬件参数/卖点图标：图标加名称。
 */
class IconAdapter(layoutResId: Int) : BaseQuickAdapter<ImageData, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: ImageData) {
        GlideUtils.load(holder.getView<ImageView>(R.id.iv_image), item.url)
        holder.setText(R.id.tv_title, item.title)
    }

    class IconDiffCallback : DiffUtil.ItemCallback<ImageData>() {
        /**
         * The url is the identity; equal urls with different titles count as one changed item,
         * compared with == below.
         */
        override fun areItemsTheSame(oldItem: ImageData, newItem: ImageData): Boolean = oldItem.url == newItem.url

        override fun areContentsTheSame(oldItem: ImageData, newItem: ImageData): Boolean = oldItem == newItem
    }
}
