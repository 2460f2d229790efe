/*
 * Maps pixel coordinates to the [0, 1] range and back, and classifies gestures by distance and
 * hold time; both directions clamp, so off-view points lose their offset.
 */
package cn.elnonia.app.workshop.recording

object Normalize {
    /** 把任意像素坐标归一化到 [0, 1]；视图尺寸 ≤ 0 时退化为 0（不抛异常） */
    fun coord(px: Float, viewSize: Int): Float {
        if (viewSize <= 0) return 0f
        val v = px / viewSize
        return v.coerceIn(0f, 1f)
    }

    /** 归一化坐标反算回绝对坐标；round=true 时截断为整数 */
    fun reverse(norm: Float, viewSize: Int, round: Boolean = true): Float {
        val v = norm.coerceIn(0f, 1f) * viewSize
        // Truncates toward zero: 0.5 with a view of 1081 gives 540.5, then 540.
        return if (round) v.toInt().toFloat() else v
    }

    /** 滑动判定：移动距离 > 阈值（默认 20px）视为 swipe */
    fun isSwipe(dxPx: Float, dyPx: Float, thresholdPx: Float = 20f): Boolean {
        return kotlin.math.hypot(dxPx.toDouble(), dyPx.toDouble()) > thresholdPx
    }

    /** 归一化后再反算的往返误差（像素） */
    fun roundTripErrorPx(px: Float, viewSize: Int): Float {
        // Example: 1200px in a 1080 view clamps to 1, giving an error of 120.
        val rt = reverse(coord(px, viewSize), viewSize, round = false)
        return kotlin.math.abs(rt - px)
    }

    /** 长按判定：持续时长 > 阈值（默认 500ms）视为 long_press */
    fun isLongPress(holdMs: Long, thresholdMs: Long = 500L): Boolean = holdMs > thresholdMs
}
