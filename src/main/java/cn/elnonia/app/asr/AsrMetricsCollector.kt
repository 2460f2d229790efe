/*
 * Measures one utterance of streaming recognition with uptime-clock timestamps. Call reset when a
 * sentence starts (construction also does this), onAudioFed per audio chunk, onInferenceSpent with
 * decode time, and onPartial when partial text arrives. Then call build at sentence end to get a
 * snapshot of the accumulated values.
 */
package cn.elnonia.app.asr

import android.os.Debug
import android.os.SystemClock

/**
 * 采集单句转写的性能/效果指标。
 */
class AsrMetricsCollector(private val sampleRate: Int) {

    private var startUptimeMs = 0L
    private var firstNonSilenceUptimeMs = 0L
    private var firstPartialUptimeMs = 0L
    private var lastAudioUptimeMs = 0L
    private var audioDurationMs = 0L
    private var inferenceMs = 0L
    private var peakJavaHeapMb = 0
    private var sawNonSilence = false
    private var sawPartial = false

    init {
        reset()
    }

    /** 开始新句，重置所有采样点 */
    fun reset() {
        startUptimeMs = SystemClock.uptimeMillis()
        firstNonSilenceUptimeMs = 0L
        firstPartialUptimeMs = 0L
        lastAudioUptimeMs = startUptimeMs
        audioDurationMs = 0L
        inferenceMs = 0L
        peakJavaHeapMb = 0
        sawNonSilence = false
        sawPartial = false
    }

    /** 喂入 samplesCount 帧音频；isNonSilence 首次为 true 时记录"语音起点"时间戳 */
    fun onAudioFed(samplesCount: Int, isNonSilence: Boolean) {
        // Each chunk is truncated separately: 1600 samples at 16000 Hz add 100 ms, but 100 samples
        // add 6, not 6.25. A sampleRate of 0 throws ArithmeticException.
        audioDurationMs += samplesCount * 1000L / sampleRate
        val now = SystemClock.uptimeMillis()
        lastAudioUptimeMs = now
        if (isNonSilence && !sawNonSilence) {
            sawNonSilence = true
            firstNonSilenceUptimeMs = now
        }
        sampleHeap()
    }

    /** 累计推理耗时 */
    fun onInferenceSpent(ms: Long) {
        inferenceMs += ms
    }

    /** 首次 partial 到来时记录时间戳（与 firstNonSilence 对比算 TTFP） */
    fun onPartial() {
        if (!sawPartial) {
            sawPartial = true
            firstPartialUptimeMs = SystemClock.uptimeMillis()
        }
        sampleHeap()
    }

    /** 句末定稿：组装完整指标快照 */
    fun build(): AsrUtteranceMetrics {
        val nowMs = SystemClock.uptimeMillis()
        // If no non-silent audio was seen, latency counts from reset instead.
        val speechStart = if (firstNonSilenceUptimeMs == 0L) startUptimeMs else firstNonSilenceUptimeMs
        // -1 means no partial arrived; speech at 1000 ms and a first partial at 1350 ms give 350.
        val ttfp = if (firstPartialUptimeMs == 0L) -1L else (firstPartialUptimeMs - speechStart)
        // Time since the last fed chunk, clamped to zero.
        val timeToFinal = (nowMs - lastAudioUptimeMs).coerceAtLeast(0L)
        // 300 ms of inference on 1500 ms of audio gives 0.2; with no audio the value is 0.0, which
        // avoids a division by zero.
        val avgInference = if (audioDurationMs > 0L) inferenceMs.toDouble() / audioDurationMs else 0.0
        return AsrUtteranceMetrics(
            audioDurationMs = audioDurationMs,
            inferenceMs = inferenceMs,
            realTimeFactor = avgInference,
            firstPartialLatencyMs = ttfp,
            finalLatencyMs = timeToFinal,
            peakJavaHeapMb = peakJavaHeapMb
        )
    }

    /** 采样当前 native 堆 + Java 堆已用内存（MB），记录峰值 */
    private fun sampleHeap() {
        val usedBytes = Debug.getNativeHeapAllocatedSize() +
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
        // Native plus Java heap use, floored to whole MiB.
        val usedMb = (usedBytes / 1_048_576).toInt()
        if (usedMb > peakJavaHeapMb) peakJavaHeapMb = usedMb
    }
}
