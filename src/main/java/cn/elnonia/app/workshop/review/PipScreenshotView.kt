/*
 * Shows a screenshot bitmap in a small rounded, elevated frame that can be dragged inside its
 * parent and tapped to open a full-screen preview. One touch listener tells drags from taps with
 * an 8dp movement threshold. Drags move the view through translationX/Y, clamped to the parent. A
 * release without dragging calls performClick, which the click listener routes to a full-screen
 * dialog. Taps do nothing until setScreenshot has supplied a bitmap.
 */
package cn.elnonia.app.workshop.review

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import com.tencent.mars.xlog.Log

/**
 * 截屏大图画中画悬浮窗。
 *
 * - 小窗显示在右上角，可拖动
 * - 点击展开 → 全屏查看大图（关闭后回到小图）
 */
@SuppressLint("ViewConstructor")
class PipScreenshotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "PipScreenshotView"
    }

    private val imageView: ImageView
    private var bitmap: Bitmap? = null

    // Drag state
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTransX = 0f
    private var downTransY = 0f
    private var isDragging = false
    /**
     * Compared squared against the squared distance, avoiding a square root; at density 2 this is
     * 16px, so movement must exceed 256 squared pixels.
     */
    private val dragThreshold = dp(8).toFloat()

    init {
        // Root layout params
        layoutParams = LayoutParams(dp(72), dp(52))

        background = GradientDrawable().apply {
            cornerRadius = dp(8).toFloat()
            setColor(Color.BLACK)
            setStroke(dp(1), Color.parseColor("#40FFFFFF"))
        }
        elevation = dp(4).toFloat()
        clipToOutline = true
        // With clipToOutline, this clips the CENTER_CROP image to the same 8dp corners as the
        // background, so the picture does not cover the rounded edge.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dp(8).toFloat())
            }
        }

        imageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
        }
        addView(imageView)

        setupTouchListener()
    }

    // ---- Public API ----

    fun setScreenshot(bmp: Bitmap) {
        bitmap = bmp
        imageView.setImageBitmap(bmp)
        Log.d(TAG, "setScreenshot: ${bmp.width}x${bmp.height}")
    }

    /** Position to top-right after parent has been laid out. */
    fun positionTopRight() {
        // Deferred with post so that both this view and its parent have measured widths. Example:
        // parent 1080px, view 144px, density 2 gives translationX = 1080 - 144 - 32 = 904.
        post {
            val parentVg = parent as? ViewGroup ?: return@post
            translationX = (parentVg.width - width - dp(16)).toFloat()
            translationY = dp(16).toFloat()
        }
    }

    // ---- Touch: Drag vs Click ----

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Records the gesture's starting touch point and translation, so each MOVE
                    // computes its offset from the start rather than adding up steps.
                    isDragging = false
                    downRawX = event.rawX
                    downRawY = event.rawY
                    downTransX = translationX
                    downTransY = translationY
                    // Prevent aggressive parents from stealing this gesture
                    parent?.requestDisallowInterceptTouchEvent(true)
                    // Returning true claims the gesture, so MOVE and UP events keep arriving here.
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downRawX
                    val dy = event.rawY - downRawY
                    // Once the threshold is crossed, the gesture stays a drag until UP or CANCEL,
                    // even if the finger moves back.
                    if (!isDragging && (dx * dx + dy * dy) > dragThreshold * dragThreshold) {
                        isDragging = true
                    }
                    if (isDragging) {
                        var newX = downTransX + dx
                        var newY = downTransY + dy
                        // Clamp to parent bounds
                        val parentVg = parent as? ViewGroup
                        if (parentVg != null) {
                            // Keeps the whole view inside the parent. Example: parent 1080px, view
                            // 144px gives x within 0..936.
                            newX = newX.coerceIn(0f, (parentVg.width - width).toFloat())
                            newY = newY.coerceIn(0f, (parentVg.height - height).toFloat())
                        }
                        translationX = newX
                        translationY = newY
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    if (!isDragging) {
                        // Treat as click → set click listener will fire via performClick
                        if (event.actionMasked == MotionEvent.ACTION_UP) {
                            // Routes the tap through performClick, so the click listener set below
                            // opens the preview and accessibility sees a click.
                            performClick()
                        }
                    }
                    isDragging = false
                    true
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancelled gesture ends without a click.
                    isDragging = false
                    true
                }
                else -> false
            }
        }

        setOnClickListener {
            showFullPreview()
        }
    }

    private fun showFullPreview() {
        // Without a bitmap from setScreenshot, a tap opens nothing.
        val bmp = bitmap ?: return
        Log.d(TAG, "showFullPreview")
        val ctx = context
        val dialogImage = ImageView(ctx).apply {
            setImageBitmap(bmp)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(Color.parseColor("#CC000000"))
            // Makes the image take taps, so tapping anywhere on the preview dismisses the dialog.
            isClickable = true
            isFocusable = true
        }
        // The fullscreen no-title theme makes the dialog cover the whole screen around the
        // FIT_CENTER image.
        val dialog = AlertDialog.Builder(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            .setView(dialogImage)
            .setCancelable(true)
            .create()

        dialogImage.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Converts dp to pixels and truncates the result: at density 2.75, dp(8) is 22.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
