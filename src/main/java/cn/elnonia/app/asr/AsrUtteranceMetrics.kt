package cn.elnonia.app.asr

/** 单句：推理、送流到首 partial、封口到 final 等（毫秒/倍率/MB Java 堆峰值。） */
data class AsrUtteranceMetrics(
    val audioDurationMs: Long,
    val inferenceMs: Long,
    val realTimeFactor: Double,
    val firstPartialLatencyMs: Long,
    val finalLatencyMs: Long,
    val peakJavaHeapMb: Int,
)
