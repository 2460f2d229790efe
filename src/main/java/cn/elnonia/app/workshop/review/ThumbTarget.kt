/*
 * Glide target that hands each loaded bitmap to an anchor editor view.
 */
package cn.elnonia.app.workshop.review

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ThumbTarget(private val editor: AnchorEditorView) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The bitmap is passed to the editor as received.
        editor.setBitmap(resource)
    }

    /**
     * A cleared load does nothing here, so the editor is not told to drop its bitmap.
     */
    override fun onLoadCleared(placeholder: Drawable?) { /* noop */ }
}
