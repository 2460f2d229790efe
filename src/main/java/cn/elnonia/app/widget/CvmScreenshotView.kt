/*
 * Image view that treats a bitmap as a screenshot. It reports the bitmap's short-to-long side
 * ratio to the CvmPreviewCard two levels up, and draws the image through a matrix that turns
 * landscape bitmaps upright and fits them centred. A drawable or resource set directly leaves
 * screenshot mode and uses centre cropping. The matrix is rebuilt when the image or the view size
 * changes.
 */
package cn.elnonia.app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CvmScreenshotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var screenshot = false
    private var autoRotate = true

    fun hasScreenshot() = screenshot && drawable != null

    fun setSignedScreenshotBitmap(bitmap: Bitmap, customParamsApplied: Boolean) {
        setImageBitmap(bitmap)
        autoRotate = true
        updateScreenshotMatrix()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        autoRotate = true
        super.setImageBitmap(bm)
        // Set after the super call because the platform's setImageBitmap passes through
        // setImageDrawable, whose override here clears the flag.
        screenshot = bm != null
        // A 1920 by 1080 bitmap gives the card 0.5625 whichever way up it is.
        if (bm != null) {
            (parent?.parent as? CvmPreviewCard)?.let { card ->
                card.previewRatio = minOf(bm.width, bm.height).toFloat() /
                    maxOf(bm.width, bm.height).toFloat()
            }
        }
        updateScreenshotMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        screenshot = false
        scaleType = ScaleType.CENTER_CROP
        super.setImageDrawable(drawable)
    }

    override fun setImageResource(resId: Int) {
        screenshot = false
        scaleType = ScaleType.CENTER_CROP
        super.setImageResource(resId)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        updateScreenshotMatrix()
    }

    private fun updateScreenshotMatrix() {
        if (!screenshot) return
        val current = drawable ?: return
        val bitmapWidth = current.intrinsicWidth.toFloat()
        val bitmapHeight = current.intrinsicHeight.toFloat()
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()
        val availableHeight = (height - paddingTop - paddingBottom).toFloat()
        // Returns early until both the view and the drawable have a size; onSizeChanged calls back
        // in once the view is laid out.
        if (bitmapWidth <= 0f || bitmapHeight <= 0f ||
            availableWidth <= 0f || availableHeight <= 0f
        ) return

        // 横向截图旋转 90° 后居中等比缩放
        val rotate = autoRotate && bitmapWidth > bitmapHeight
        val rotatedWidth = if (rotate) bitmapHeight else bitmapWidth
        val rotatedHeight = if (rotate) bitmapWidth else bitmapHeight
        // Example: a 1920 by 1080 bitmap in a 540 by 960 area is rotated to 1080 by 1920 and
        // scaled by min(0.5, 0.5) = 0.5.
        val scale = minOf(
            availableWidth / rotatedWidth,
            availableHeight / rotatedHeight,
        )
        val matrix = Matrix()
        // Moving the bitmap's centre to the origin makes the rotation and the scale pivot on its
        // middle.
        matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f)
        if (rotate) matrix.postRotate(90f)
        matrix.postScale(scale, scale)
        matrix.postTranslate(availableWidth / 2f, availableHeight / 2f)
        scaleType = ScaleType.MATRIX
        imageMatrix = matrix
    }
}
