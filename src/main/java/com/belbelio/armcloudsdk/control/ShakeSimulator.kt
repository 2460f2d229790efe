package com.belbelio.armcloudsdk.control

import android.os.Handler
import android.os.Looper

/**
 * 通用摇一摇模拟器。
 *
 * 生成 8 组加速度 / 陀螺仪 / 重力帧（每帧间隔 50ms，总时长 400ms）。
 *
 * 用法：
 * ```
 * val simulator = ShakeSimulator { type, x, y, z ->
 *     when (type) {
 *         "acceleration" -> sendAcceleration(x, y, z)
 *         "gyroscope"    -> sendGyroscope(x, y, z)
 *         "gravity"      -> sendGravity(x, y, z)
 *     }
 * }
 * simulator.shake()
 * ```
 */
class ShakeSimulator(
    private val onSensorFrame: (type: String, x: Float, y: Float, z: Float) -> Unit,
) {
    companion object {
        /** 8 组加速度数据，模拟一次摇一摇 */
        private val SHAKE_PATTERN = arrayOf(
            floatArrayOf(20f, 20f, 15f),
            floatArrayOf(-15f, -18f, -10f),
            floatArrayOf(18f, -20f, 12f),
            floatArrayOf(-20f, 15f, -15f),
            floatArrayOf(22f, 18f, 10f),
            floatArrayOf(-18f, -22f, -12f),
            floatArrayOf(15f, 20f, 14f),
            floatArrayOf(-22f, -15f, -14f),
        )

        /** 默认参数 */
        private const val DEFAULT_COUNT = 8
        private const val DEFAULT_INTERVAL_MS = 50L

        /** 三个传感器类型，每帧同时发送 */
        private val SENSOR_TYPES = arrayOf("acceleration", "gyroscope", "gravity")
    }

    /**
     * This handler runs frames on the main thread. It is private, so cancel() removes only this
     * simulator's posts.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 向所有传感器类型发送同一帧数据 */
    private fun emitAll(x: Float, y: Float, z: Float) {
        // Each frame sends the same vector to all three sensor types.
        for (type in SENSOR_TYPES) {
            onSensorFrame(type, x, y, z)
        }
    }

    /**
     * 开始模拟摇一摇。
     *
     * @param count 帧数，默认 8
     * @param intervalMs 每帧间隔毫秒，默认 50
     */
    fun shake(count: Int = DEFAULT_COUNT, intervalMs: Long = DEFAULT_INTERVAL_MS) {
        // Cancelling first makes a new shake replace one still running instead of interleaving
        // with it.
        cancel()
        // A zero or negative count or interval falls back to the defaults.
        val safeCount = count.takeIf { it > 0 } ?: DEFAULT_COUNT
        val safeInterval = intervalMs.takeIf { it > 0 } ?: DEFAULT_INTERVAL_MS
        for (i in 0 until safeCount) {
            // Counts above 8 wrap around, so frame 8 reuses pattern 0.
            val values = SHAKE_PATTERN[i % SHAKE_PATTERN.size]
            handler.postDelayed({
                emitAll(values[0], values[1], values[2])
            }, i * safeInterval.toLong())
        }
        // 最后一帧回复静止
        handler.postDelayed({
            emitAll(0f, 0f, 0f)
        }, safeCount * safeInterval.toLong())
    }

    /** 取消正在进行的模拟 */
    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}
