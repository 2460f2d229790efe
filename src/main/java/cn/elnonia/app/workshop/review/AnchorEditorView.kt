/*
 * Draws one bitmap fitted and centred in the view and lets the user move or resize a box over it.
 * The box is kept as fractions of the drawn image. recomputeContentRect fits the image into
 * contentRect. onDraw and roiToView scale roiX..roiH up through that rect, and touch deltas are
 * divided by its size on the way back. While editable, ACTION_DOWN picks a mode with hitTest, each
 * move runs applyDrag, and onRoiChangeEnd fires when the gesture ends. A read-only second box can
 * also be drawn, and cropRoi cuts the same fractional area from a bitmap.
 */
package cn.elnonia.app.workshop.review

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 参照图预览 + ROI 裁剪命中框编辑。
 */
@Suppress("KotlinConstantConditions")
class AnchorEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#FF4D6BFE")
        strokeWidth = dp(2f)
    }

    /**
     * Fill for the four strips outside the box in edit mode, drawn over the image.
     */
    private val scrimPaint = Paint().apply {
        color = Color.parseColor("#80000000")
    }

    private val staticBoxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#FF22C55E")
        strokeWidth = dp(2f)
    }

    private val handleFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val handleStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#FF4D6BFE")
        strokeWidth = dp(2f)
    }

    private val handleRadius = dp(6f)
    /**
     * Half-width of each corner's grab square in near(); 22 dp gives a 44 dp wide zone, wider than
     * the drawn handle.
     */
    private val touchSlop = dp(22f)
    /**
     * Smallest box side in pixels; applyDrag turns it into a fraction, e.g. 48 px on a 480 px wide
     * image gives minW 0.1.
     */
    private val minRoiPx = dp(24f)

    private var bitmap: Bitmap? = null

    fun setBitmap(bmp: Bitmap?) {
        bitmap = bmp
        recomputeContentRect()
        invalidate()
    }

    /** ROI 归一化 0~1 */
    fun getRoi(): AnchorRoi = AnchorRoi(
        x = roiX,
        y = roiY,
        w = roiW,
        h = roiH,
    )

    /**
     * Clamps a valid ROI so x+w and y+h stay within 1, e.g. x=0.9, w=0.3 becomes w=0.1. Null or
     * zero-size input gets a centred 0.3 by 0.12 box at x=0.35, y=0.44.
     */
    fun setRoi(roi: AnchorRoi?) {
        if (roi != null && roi.isValid) {
            roiX = roi.x.coerceIn(0f, 1f)
            roiY = roi.y.coerceIn(0f, 1f)
            roiW = roi.w.coerceIn(0f, 1f - roiX)
            roiH = roi.h.coerceIn(0f, 1f - roiY)
        } else {
            // 无有效 ROI 时居中放置默认框
            val w = 0.3f
            val h = 0.12f
            roiW = w
            roiH = h
            roiX = (1f - w) / 2f
            roiY = (1f - h) / 2f
        }
        invalidate()
    }

    var editable: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private var staticRoi: AnchorRoi? = null

    fun setStaticRoi(roi: AnchorRoi?) {
        staticRoi = roi?.takeIf { it.isValid }
        invalidate()
    }

    /**
     * Fires once per gesture with the final ROI, not on every move.
     */
    var onRoiChangeEnd: ((AnchorRoi) -> Unit)? = null

    private var roiX = 0f
    private var roiY = 0f
    private var roiW = 0f
    private var roiH = 0f

    /**
     * Area where the bitmap is drawn, in view pixels; every mapping between fractions and pixels
     * goes through it. srcRect and dstRect are reused by onDraw.
     */
    private val contentRect = RectF()
    private val srcRect = Rect()
    private val dstRect = RectF()

    private enum class Drag { NONE, MOVE, TL, TR, BL, BR }

    private var dragMode = Drag.NONE
    private var lastX = 0f
    private var lastY = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        recomputeContentRect()
    }

    private fun recomputeContentRect() {
        val bmp = bitmap ?: run {
            contentRect.setEmpty()
            return
        }
        val vw = width.toFloat()
        val vh = height.toFloat()
        // Before layout the size is zero; onSizeChanged recomputes later.
        if (vw <= 0f || vh <= 0f) return
        val bw = bmp.width.toFloat()
        val bh = bmp.height.toFloat()
        // The smaller ratio keeps the whole image visible: a 1000×500 bitmap in a 400×400 view
        // scales by 0.4 to 400×200, with top 100.
        val scale = min(vw / bw, vh / bh)
        val dw = bw * scale
        val dh = bh * scale
        val left = (vw - dw) / 2f
        val top = (vh - dh) / 2f
        contentRect.set(left, top, left + dw, top + dh)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        if (contentRect.isEmpty) {
            recomputeContentRect()
        }
        srcRect.set(0, 0, bmp.width, bmp.height)
        dstRect.set(contentRect)
        canvas.drawBitmap(bmp, srcRect, dstRect, null)

        staticRoi?.let { sr ->
            val left = contentRect.left + sr.x * contentRect.width()
            val top = contentRect.top + sr.y * contentRect.height()
            canvas.drawRect(
                left,
                top,
                left + sr.w * contentRect.width(),
                top + sr.h * contentRect.height(),
                staticBoxPaint,
            )
        }

        if (roiW <= 0f || roiH <= 0f) return
        val r = roiToView()

        // Strips above and below span the full width; the left and right strips cover only the
        // box's height, so none overlap.
        if (editable) {
            canvas.drawRect(contentRect.left, contentRect.top, contentRect.right, r.top, scrimPaint)
            canvas.drawRect(contentRect.left, r.bottom, contentRect.right, contentRect.bottom, scrimPaint)
            canvas.drawRect(contentRect.left, r.top, r.left, r.bottom, scrimPaint)
            canvas.drawRect(r.right, r.top, contentRect.right, r.bottom, scrimPaint)
        }

        canvas.drawRect(r, boxPaint)
        if (editable) {
            drawHandle(canvas, r.left, r.top)
            drawHandle(canvas, r.right, r.top)
            drawHandle(canvas, r.left, r.bottom)
            drawHandle(canvas, r.right, r.bottom)
        }
    }

    private fun drawHandle(canvas: Canvas, cx: Float, cy: Float) {
        canvas.drawCircle(cx, cy, handleRadius, handleFill)
        canvas.drawCircle(cx, cy, handleRadius, handleStroke)
    }

    private fun roiToView(): RectF {
        val left = contentRect.left + roiX * contentRect.width()
        val top = contentRect.top + roiY * contentRect.height()
        return RectF(
            left,
            top,
            left + roiW * contentRect.width(),
            top + roiH * contentRect.height(),
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the gesture to the parent when not editing or when no image is
        // laid out.
        if (!editable || bitmap == null || contentRect.isEmpty) return false

        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragMode = hitTest(x, y)
                if (dragMode == Drag.NONE) return false
                lastX = x
                lastY = y
                // Stops a scrolling parent from taking over mid-drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragMode == Drag.NONE) return false
                // E.g. 48 px across a 480 px wide image moves the box by 0.1.
                val dxNorm = (x - lastX) / contentRect.width()
                val dyNorm = (y - lastY) / contentRect.height()
                applyDrag(dxNorm, dyNorm)
                lastX = x
                lastY = y
                invalidate()
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragMode != Drag.NONE) {
                    dragMode = Drag.NONE
                    onRoiChangeEnd?.invoke(getRoi())
                    return true
                }
            }
        }
        return false
    }

    private fun hitTest(x: Float, y: Float): Drag {
        // Corners are tried before the body in TL, TR, BL, BR order, so on a small box the first
        // matching corner wins, and a press just outside a corner still resizes.
        val r = roiToView()
        if (near(x, y, r.left, r.top)) return Drag.TL
        if (near(x, y, r.right, r.top)) return Drag.TR
        if (near(x, y, r.left, r.bottom)) return Drag.BL
        if (near(x, y, r.right, r.bottom)) return Drag.BR
        if (r.contains(x, y)) return Drag.MOVE
        return Drag.NONE
    }

    private fun near(ax: Float, ay: Float, bx: Float, by: Float): Boolean =
        abs(ax - bx) <= touchSlop && abs(ay - by) <= touchSlop

    private fun applyDrag(dxNorm: Float, dyNorm: Float) {
        val minW = minRoiPx / contentRect.width()
        val minH = minRoiPx / contentRect.height()
        when (dragMode) {
            Drag.MOVE -> {
                roiX = (roiX + dxNorm).coerceIn(0f, 1f - roiW)
                roiY = (roiY + dyNorm).coerceIn(0f, 1f - roiH)
            }
            Drag.TL -> {
                val right = roiX + roiW
                val bottom = roiY + roiH
                // The right and bottom edges stay fixed: the origin is clamped between 0 and the
                // far edge minus the minimum, then the size follows. coerceAtLeast(0) keeps the
                // range from inverting near the image edge.
                roiX = (roiX + dxNorm).coerceIn(0f, (right - minW).coerceAtLeast(0f))
                roiY = (roiY + dyNorm).coerceIn(0f, (bottom - minH).coerceAtLeast(0f))
                roiW = right - roiX
                roiH = bottom - roiY
            }
            Drag.TR -> {
                val left = roiX
                val bottom = roiY + roiH
                // The right edge moves through width, capped at the image edge; the lower bound is
                // minW limited by the room left, so coerceIn's bounds never cross.
                roiW = (roiW + dxNorm).coerceIn(minW.coerceAtMost(1f - left), 1f - left)
                roiY = (roiY + dyNorm).coerceIn(0f, (bottom - minH).coerceAtLeast(0f))
                roiH = bottom - roiY
            }
            Drag.BL -> {
                val right = roiX + roiW
                val top = roiY
                roiX = (roiX + dxNorm).coerceIn(0f, (right - minW).coerceAtLeast(0f))
                roiW = right - roiX
                roiH = (roiH + dyNorm).coerceIn(minH.coerceAtMost(1f - top), 1f - top)
            }
            Drag.BR -> {
                // Only the size changes here; the origin stays put.
                roiW = (roiW + dxNorm).coerceIn(minW.coerceAtMost(1f - roiX), 1f - roiX)
                roiH = (roiH + dyNorm).coerceIn(minH.coerceAtMost(1f - roiY), 1f - roiY)
            }
            Drag.NONE -> Unit
        }
        // A final clamp keeps the box inside 0..1 in every mode.
        roiX = roiX.coerceIn(0f, 1f)
        roiY = roiY.coerceIn(0f, 1f)
        roiW = roiW.coerceIn(0f, 1f - roiX)
        roiH = roiH.coerceIn(0f, 1f - roiY)
    }

    private fun dp(v: Float): Float = v * resources.displayMetrics.density

    companion object {
        /**
         * Truncates fractions to pixels, keeps the origin inside the bitmap and the size between 1
         * and what remains, e.g. x=0.25, w=0.5 on a 200 px bitmap crops columns 50 to 149. Returns
         * null for a zero-size ROI or when createBitmap throws.
         */
        fun cropRoi(bmp: Bitmap, roi: AnchorRoi): Bitmap? {
            if (!roi.isValid) return null
            val x = (roi.x * bmp.width).toInt().coerceIn(0, bmp.width - 1)
            val y = (roi.y * bmp.height).toInt().coerceIn(0, bmp.height - 1)
            val w = (roi.w * bmp.width).toInt().coerceAtLeast(1).coerceAtMost(bmp.width - x)
            val h = (roi.h * bmp.height).toInt().coerceAtLeast(1).coerceAtMost(bmp.height - y)
            return runCatching {
                Bitmap.createBitmap(bmp, x, y, max(1, w), max(1, h))
            }.getOrNull()
        }
    }
}
