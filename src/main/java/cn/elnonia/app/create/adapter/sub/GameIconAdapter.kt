/*
 * Binds a list of image address strings to image views. Each row loads its string through
 * GlideUtils, and the listener puts the loaded drawable into the view and makes it visible.
 */
package cn.elnonia.app.create.adapter.sub

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.widget.ImageView
import cn.elnonia.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mars.xlog.Log
import com.galtator.utils.GlideUtils
import com.galtator.utils.setVisible

@SuppressLint("LongLogTag")
class GameIconAdapter(layoutResId: Int = R.layout.item_game_icon) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    @SuppressLint("LongLogTag")
    override fun convert(holder: BaseViewHolder, item: String) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        // The listener sets the drawable itself. On failure it only logs a warning, so the view
        // keeps whatever drawable and visibility it already had.
        GlideUtils.load(ivImage, item, object : GlideUtils.LoadResultListener {
            override fun onLoadFailed() {
                Log.w(TAG, "load failed!")
            }

            override fun onLoadSuccess(resource: Drawable?) {
                ivImage.setImageDrawable(resource)
                ivImage.setVisible(true)
            }
        })
    }

    companion object {
        @SuppressLint("LongLogTag")
        const val TAG = "GameIconAdapter"
    }
}
