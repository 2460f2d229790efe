/*
 * Adapter that draws each ImageData as a row, using item_cvm_small_image unless another layout is
 * passed in. Each row loads the item's url with rounded corners and shows its title.
 */
package cn.elnonia.app.create.ui

import android.widget.ImageView

import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.ImageData

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.load

class ImageAdapter(layoutResId: Int = R.layout.item_cvm_small_image,
    data: MutableList<ImageData>? = null) :
    BaseQuickAdapter<ImageData, BaseViewHolder>(layoutResId, data) {


    /**
     * Corner radius in pixels, converted from 8dp. It is read on every convert, so changing it
     * only affects rows bound after the change.
     */
    var radius = SizeUtils.dp2px(8f)

    override fun convert(holder: BaseViewHolder, item: ImageData) {
        val iv_image = holder.getView<ImageView>(R.id.iv_image)
        iv_image.load(item.url,radius)
        holder.setText(R.id.tv_title,item.title)
    }
}
