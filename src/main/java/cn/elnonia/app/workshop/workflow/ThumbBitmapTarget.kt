/*
 * Glide target that puts a loaded thumbnail bitmap into an anchor editor and hides its placeholder
 * text, or replaces that text with a failure message.
 */
package cn.elnonia.app.workshop.workflow

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import cn.elnonia.app.workshop.review.AnchorEditorView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 缩略图异步加载 Target：拿到 Bitmap 后注入 editor、隐藏占位提示；失败时把占位改为失败文案。
 */
internal class ThumbBitmapTarget(
    private val editor: AnchorEditorView,
    private val placeholder: TextView,
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        editor.setBitmap(resource)
        placeholder.visibility = View.GONE
    }
    override fun onLoadCleared(placeholder: Drawable?) { /* 不需清理 */ }
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // The placeholder stays visible on failure, so this text replaces the loading hint in
        // place.
        this@ThumbBitmapTarget.placeholder.text = "截图加载失败"
    }
}
