/*
 * Captures screenshots from an injected provider and writes each one as a JPEG file named after
 * its frame index, with the callbacks delivered on the main thread. A single daemon IO thread does
 * the compression and the disk writes. A main-thread Handler delivers every callback and
 * reschedules the sampling loops. There are three capture paths: an immediate capture, a capture
 * that waits for stability, and a stable sequence in which every sampled frame is saved. The
 * stability paths compare consecutive frames with a downsampled RGB diff ratio. They finish when
 * two consecutive diffs fall below 0.05, or once 800 ms have passed since the first sample. Frame
 * indices come from one shared atomic counter.
 */
package cn.elnonia.app.workshop.recording

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * 截图任务：在后台线程压缩 + 写盘。
 *
 * ## 职责边界
 *
 * * 所有真实截图由 [screenshotProvider] 注入；
 * * 本类只负责 **bitmap → JPEG → 文件** 管道。
 *
 * ## 线程模型
 *
 * * 压缩 + 文件写入在 single-thread IO executor 上跑；
 * * 回调到 [RecordingController.ScreenshotCapture.snapshot] 的 onDone 由 IO executor
 *   post 回主线程。
 *
 * ## 格式选择
 *
 * * JPEG 质量 80。
 */
class ScreenshotJob(
    /** 帧文件落盘目录。 */
    private val framesDir: File,
    /**
     * 上游截图来源。
     *
     * 入参 onBitmap 即使在截图不可用时也要 invoke（传 null bitmap），
     * 让本类能把失败事件通过 onError 回调。
     */
    private val screenshotProvider: ((Bitmap?) -> Unit) -> Unit,
    /** 可选的等待稳定：检测截图序列 diff 连续 < 阈值才截。 */
    private val stabilityCheckEnabled: Boolean = false,
    /**
     * 帧本地落盘完成后触发的回调（post 到主线程执行）。
     * [frameIdx] 是刚落盘的帧序号，[frameFile] 是对应的 .jpg 文件。
     * 默认 null。
     */
    private val onScreenshotDone: ((frameIdx: Int, frameFile: java.io.File) -> Unit)? = null,
) : RecordingController.ScreenshotCapture {

    /**
     * Starts at 0 and returns the old value on each call, so indices run 0, 1, 2, and so on;
     * allocateFrameIdx and captureStableSequence draw from this same counter.
     */
    private val frameIdxCounter = AtomicInteger(0)
    /**
     * Bound to the main looper, so every onDone, onError, onComplete and onScreenshotDone call,
     * and every delayed re-sample, runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // JPEG 压缩 + 写盘在独立单线程池，避免阻塞截图回调线程
    private val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "ScreenshotJob-IO").apply { isDaemon = true }
    }

    init {
        // Creates the directory once at construction, so each later write to framesDir/<idx>.jpg
        // already has its parent directory.
        if (!framesDir.exists()) framesDir.mkdirs()
    }

    /** 分配一个新的逻辑帧序号（无需对应真实文件）。 */
    override fun allocateFrameIdx(): Int = frameIdxCounter.getAndIncrement()

    /**
     * 截图并落盘；[onDone] 回调到主线程，[onError] 在发生异常时触发。
     *
     * 回调参数为形如 `frames/<frameIdx>.jpg` 的相对路径。
     */
    override fun snapshot(
        frameIdx: Int,
        onDone: (String) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // The flag is fixed at construction, so every snapshot call on one instance takes the same
        // path.
        if (stabilityCheckEnabled) {
            captureWithStabilityCheck(frameIdx, onDone, onError)
        } else {
            captureImmediate(frameIdx, onDone, onError)
        }
    }

    /**
     * 连续采样，直到相邻帧 diff 连续 2 次 < 0.05 或 800ms 超时。
     *
     * 结算回调只触发一次，[finishSequence] 通过 finished flag 保证幂等。
     *
     * 落盘策略：
     * * 每帧截图后立即 [persistSequenceFrame] 落盘到 framesDir；
     * * 只有稳定帧（命中阈值 或 超时兜底帧）触发 [onScreenshotDone]；
     * * 中间过渡帧不触发 [onScreenshotDone]。
     */
    override fun captureStableSequence(
        firstFrameIdx: Int,
        onComplete: (RecordingController.ScreenshotCapture.PostCapture) -> Unit,
    ) {
        // The timeout is measured from this moment, so it covers the provider latency and the 100
        // ms gaps between samples.
        val startTs = System.currentTimeMillis()
        val collected = mutableListOf<RecordingController.ScreenshotCapture.PostFrame>()
        // 第一帧：复用 controller 已分配的 firstFrameIdx
        var nextIdx = firstFrameIdx
        var prevPixels: IntArray? = null
        var consecutiveStable = 0
        // Shared by the local functions, so onComplete is posted at most once, even if both
        // finishing branches are reached.
        var finished = false

        fun finishSequence(stableFrameIdx: Int?, diffRatio: Float?, matched: Boolean) {
            if (finished) return
            finished = true
            // toList copies the frames collected so far, so the result posted to the main thread
            // cannot see later additions.
            val result = RecordingController.ScreenshotCapture.PostCapture(
                frames = collected.toList(),
                stableFrameIdx = stableFrameIdx,
                frameStabilityDiff = diffRatio,
                stabilized = matched,
            )
            mainHandler.post { onComplete(result) }
        }

        fun sampleNext() {
            val elapsedMs = System.currentTimeMillis() - startTs
            // This is computed before the provider is asked for a bitmap, so a frame counts as the
            // timeout frame only when its sample began at or after 800 ms.
            val isTimedOut = elapsedMs >= MAX_STABILITY_WAIT_MS
            screenshotProvider { bitmap ->
                if (bitmap == null) {
                    Log.w(TAG, "captureStableSequence: null bitmap，结束序列 frames=${collected.size}")
                    // This is null when no frame was collected, or when only the first frame was
                    // collected, because that frame has no diff.
                    val lastDiff = collected.lastOrNull()?.diffFromPrev
                    finishSequence(stableFrameIdx = null, diffRatio = lastDiff, matched = false)
                    return@screenshotProvider
                }
                // The first frame reuses firstFrameIdx, and each later frame takes the value that
                // was allocated when the frame before it was processed.
                val currentIdx = nextIdx
                nextIdx = allocateFrameIdx()
                val pixels = extractDownsampledPixels(bitmap)
                // The first frame has no previous pixels, so its diff is null, and it can never
                // count toward stability.
                val diffRatio: Float? = prevPixels?.let { pixelDiffRatio(it, pixels) }
                prevPixels = pixels
                val tsMillis = System.currentTimeMillis()

                // 判定命中条件
                val isStable = (diffRatio != null && diffRatio < STABILITY_THRESHOLD)
                // For diffs null, 0.03 and 0.02, the counter goes 0, 1, 2, so the third frame
                // matches. For diffs 0.03, 0.10 and 0.01, it goes 1, 0, 1.
                consecutiveStable = if (isStable) consecutiveStable + 1 else 0
                val matchedThreshold = consecutiveStable >= STABLE_FRAME_COUNT
                // 仅对稳定帧或超时兜底帧触发 OCR，过渡帧只落盘
                val isTerminalFrame = matchedThreshold || isTimedOut

                // The file write is queued on the IO thread before the frame is recorded. The
                // bitmap passes to persistSequenceFrame, which recycles it.
                persistSequenceFrame(
                    frameIdx = currentIdx,
                    bitmap = bitmap,
                    triggerOcr = isTerminalFrame,
                )

                // relativePath matches the file name that persistSequenceFrame writes.
                collected += RecordingController.ScreenshotCapture.PostFrame(
                    frameIdx = currentIdx,
                    relativePath = "frames/$currentIdx.jpg",
                    capturedAtMs = tsMillis,
                    diffFromPrev = diffRatio,
                )

                // A match is checked before the timeout, so a frame that both matches and is past
                // the deadline is reported as stabilized with its own index.
                when {
                    matchedThreshold -> {
                        Log.d(
                            TAG,
                            "captureStableSequence: 达稳 frames=${collected.size} " +
                                "idx=$currentIdx diff=$diffRatio",
                        )
                        finishSequence(stableFrameIdx = currentIdx, diffRatio = diffRatio, matched = true)
                    }
                    isTimedOut -> {
                        Log.d(
                            TAG,
                            "captureStableSequence: 超时 ${MAX_STABILITY_WAIT_MS}ms 未稳 frames=${collected.size}",
                        )
                        finishSequence(stableFrameIdx = null, diffRatio = diffRatio, matched = false)
                    }
                    else -> {
                        // The delay counts from the moment this frame's callback runs. If
                        // screenshots return at once, samples start near 0, 100, …, 800 ms, which
                        // gives about nine frames at most.
                        mainHandler.postDelayed({ sampleNext() }, STABILITY_SAMPLE_INTERVAL_MS)
                    }
                }
            }
        }
        sampleNext()
    }

    /** 释放 IO executor；由外部调用。 */
    fun shutdown() {
        // Tasks already queued still run. Calls that come after this drop their bitmap and never
        // reach onDone, onError or onScreenshotDone.
        ioExecutor.shutdown()
    }

    /**
     * 把单帧 bitmap 压缩为 JPEG 并落盘到 `frames/<frameIdx>.jpg`；[triggerOcr] 为 true 时
     * 额外触发 [onScreenshotDone]。
     *
     * 所有 IO 动作在 [ioExecutor]（single thread）串行执行，主线程不阻塞。
     */
    private fun persistSequenceFrame(
        frameIdx: Int,
        bitmap: Bitmap,
        triggerOcr: Boolean,
    ) {
        // Once the executor is shut down, the frame is discarded: the bitmap is recycled, no file
        // is written and nothing is notified.
        if (ioExecutor.isShutdown) {
            bitmap.recycle()
            return
        }
        ioExecutor.execute {
            try {
                // A file with the same index is overwritten.
                val outFile = File(framesDir, "$frameIdx.jpg")
                outFile.outputStream().use { os ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)
                    os.flush()
                }
                bitmap.recycle()
                Log.d(
                    TAG,
                    "saved post frame $frameIdx (${outFile.length()} bytes, ocr=$triggerOcr)",
                )
                // Only terminal frames, meaning a match or a timeout, reach onScreenshotDone.
                // Transition frames are only written to disk.
                if (triggerOcr) {
                    mainHandler.post {
                        onScreenshotDone?.invoke(frameIdx, outFile)
                    }
                }
            } catch (t: Throwable) {
                // A failure is only logged. The sequence result has already been built from
                // collected and is not changed.
                Log.w(TAG, "save post frame $frameIdx 失败: ${t.message}")
                bitmap.recycle()
            }
        }
    }

    private fun captureImmediate(
        frameIdx: Int,
        onDone: (String) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        screenshotProvider { bitmap ->
            if (bitmap == null) {
                // When the bitmap is null, this is reported through onError, and no file is
                // written.
                deliverError(onError, IllegalStateException("screenshotProvider 返回 null bitmap"))
                return@screenshotProvider
            }
            compressAndSave(frameIdx, bitmap, onDone, onError)
        }
    }

    /** 截图连续 `STABLE_FRAME_COUNT` 帧 diff < `STABILITY_THRESHOLD` 才返回；最多等待 `MAX_STABILITY_WAIT_MS`。 */
    private fun captureWithStabilityCheck(
        frameIdx: Int,
        onDone: (String) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // Unlike captureStableSequence, this path keeps whole previous bitmaps. It compares them
        // with the Bitmap overload, which downsamples both bitmaps on every comparison.
        val startTs = System.currentTimeMillis()
        var prevBitmap: Bitmap? = null
        var consecutiveStable = 0

        fun sampleStable() {
            // This check runs at the start of each round. Once 800 ms have passed, one more frame
            // is taken and saved without checking stability.
            if (System.currentTimeMillis() - startTs >= MAX_STABILITY_WAIT_MS) {
                // 超时：强制采一张图就保存
                Log.d(TAG, "stability: 超时 ${MAX_STABILITY_WAIT_MS}ms，强制截图")
                screenshotProvider { bitmap ->
                    prevBitmap?.recycle()
                    if (bitmap == null) {
                        deliverError(onError, IllegalStateException("stability 超时 + null bitmap"))
                    } else {
                        compressAndSave(frameIdx, bitmap, onDone, onError)
                    }
                }
                return
            }

            screenshotProvider { current ->
                if (current == null) {
                    prevBitmap?.recycle()
                    deliverError(onError, IllegalStateException("stability 采样返回 null bitmap"))
                    return@screenshotProvider
                }
                // The first round has no previous bitmap, so the counter stays at 0. At least
                // three captures are needed to gather two stable diffs.
                val prev = prevBitmap
                if (prev != null && !prev.isRecycled) {
                    val diff = pixelDiffRatio(prev, current)
                    // The previous bitmap is recycled right after it is compared. Only current is
                    // kept as the next baseline, so at most one sample is held between rounds.
                    prev.recycle()
                    if (diff < STABILITY_THRESHOLD) consecutiveStable++ else consecutiveStable = 0
                }
                if (consecutiveStable >= STABLE_FRAME_COUNT) {
                    Log.d(TAG, "stability: 达到稳定阈值，截图")
                    // The stable bitmap passes to compressAndSave, which recycles it after
                    // writing. That is why it is not stored in prevBitmap.
                    compressAndSave(frameIdx, current, onDone, onError)
                } else {
                    prevBitmap = current
                    // 在主线程延时 100ms 后继续采下一帧
                    mainHandler.postDelayed({ sampleStable() }, STABILITY_SAMPLE_INTERVAL_MS)
                }
            }
        }

        sampleStable()
    }

    /**
     * 把 bitmap 压缩 + 写盘到 `framesDir/<frameIdx>.jpg`；成功后在主线程回调 onDone
     * 与可选的 [onScreenshotDone]。
     */
    private fun compressAndSave(
        frameIdx: Int,
        bitmap: Bitmap,
        onDone: (String) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // Once the executor is shut down, the bitmap is recycled, and neither onDone nor onError
        // is invoked.
        if (ioExecutor.isShutdown) {
            bitmap.recycle()
            return
        }
        ioExecutor.execute {
            try {
                val outFile = File(framesDir, "$frameIdx.jpg")
                outFile.outputStream().use { os ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)
                    os.flush()
                }
                bitmap.recycle()
                // This path is relative to the parent of framesDir; it is what callers receive
                // instead of the absolute outFile.
                val framePath = "frames/$frameIdx.jpg"
                Log.d(TAG, "saved frame $frameIdx (${outFile.length()} bytes)")
                // Both callbacks run in one main-thread message, and onDone runs before
                // onScreenshotDone.
                mainHandler.post {
                    onDone(framePath)
                    onScreenshotDone?.invoke(frameIdx, outFile)
                }
            } catch (t: Throwable) {
                Log.w(TAG, "compress/save frame $frameIdx 失败: ${t.message}")
                bitmap.recycle()
                // This runs on the IO thread, so deliverError posts onError to the main thread.
                deliverError(onError, t)
            }
        }
    }

    private fun deliverError(
        onError: (Throwable) -> Unit,
        throwable: Throwable,
    ) {
        // The provider callback may run on any thread. On the main thread the error is delivered
        // inline, and on any other thread it is posted.
        if (Looper.myLooper() === Looper.getMainLooper()) {
            onError(throwable)
        } else {
            mainHandler.post { onError(throwable) }
        }
    }

    companion object {
        private const val TAG = "ScreenshotJob"

        /** 判定"稳定"时的采样间隔（毫秒）。 */
        private const val STABILITY_SAMPLE_INTERVAL_MS = 100L

        /** 等待稳定的最大超时（毫秒）。 */
        private const val MAX_STABILITY_WAIT_MS = 800L

        /** diff ratio 阈值。 */
        private const val STABILITY_THRESHOLD = 0.05f

        /** 判定稳定需要的连续帧数。 */
        private const val STABLE_FRAME_COUNT = 2

        /** JPEG 压缩质量。 */
        private const val JPEG_QUALITY = 80

        /** 像素差：降采样到 64×64 再逐 px 比较 R/G/B。 */
        private const val SAMPLE_SIZE = 64

        /** R/G/B 三通道差值平方和 > 此阈值则视作该像素差异（alpha 不参与）。 */
        private const val CHANNEL_DIFF_SQ_THRESHOLD = 30 * 30

        /**
         * 把 [bitmap] 降采样为 64×64 像素数组，供 [pixelDiffRatio] 和 diffFromPrev
         * 计算使用。
         */
        internal fun extractDownsampledPixels(bitmap: Bitmap): IntArray {
            // With filtering on, createScaledBitmap returns the source itself when it is already
            // 64×64. The identity check below prevents recycling the caller's bitmap.
            val downsampled = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true)
            // This holds 4096 ARGB ints in row-major order. The array length matches the row
            // stride of 64 passed to getPixels.
            val pxs = IntArray(SAMPLE_SIZE * SAMPLE_SIZE)
            downsampled.getPixels(pxs, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE)
            if (downsampled !== bitmap) downsampled.recycle()
            return pxs
        }

        /**
         * 计算两张 bitmap 的"像素差比例"：0.0 = 完全相同，1.0 = 完全不同。
         *
         * 实现：将两张 bitmap 都降采样到 64×64 像素数组，逐像素比较 R/G/B 通道差平方
         * 和超过阈值 `CHANNEL_DIFF_SQ_THRESHOLD` 则计入"差异像素"，返回差异像素数 / 总像素数。
         */
        internal fun pixelDiffRatio(a: Bitmap, b: Bitmap): Float {
            val aDown = Bitmap.createScaledBitmap(a, SAMPLE_SIZE, SAMPLE_SIZE, true)
            val bDown = Bitmap.createScaledBitmap(b, SAMPLE_SIZE, SAMPLE_SIZE, true)
            val aPx = IntArray(SAMPLE_SIZE * SAMPLE_SIZE)
            val bPx = IntArray(SAMPLE_SIZE * SAMPLE_SIZE)
            aDown.getPixels(aPx, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE)
            bDown.getPixels(bPx, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE)
            if (aDown !== a) aDown.recycle()
            if (bDown !== b) bDown.recycle()

            var diffCount = 0
            for (i in aPx.indices) {
                // Each shift and mask pulls one colour byte out of the ARGB int. The alpha byte in
                // bits 24 to 31 is never read.
                val ar = (aPx[i] shr 16) and 0xff
                val ag = (aPx[i] shr 8) and 0xff
                val ab = aPx[i] and 0xff
                val br = (bPx[i] shr 16) and 0xff
                val bg = (bPx[i] shr 8) and 0xff
                val bb = bPx[i] and 0xff
                val dr = ar - br
                val dg = ag - bg
                val db = ab - bb
                // Take a pixel that differs by 20 in each channel: 3 × 400 = 1200 > 900, so it
                // counts. A difference of 17 in each channel gives 867, so it does not count.
                if (dr * dr + dg * dg + db * db > CHANNEL_DIFF_SQ_THRESHOLD) diffCount++
            }
            // Here 204 differing pixels out of 4096 gives about 0.0498, which is below 0.05 and
            // stable. 205 gives about 0.0500, which is not below 0.05.
            return diffCount.toFloat() / (SAMPLE_SIZE * SAMPLE_SIZE)
        }

        /**
         * 把两帧的预解码像素数组做 diff 比例，数组按 [extractDownsampledPixels] 规则得到；
         * 长度不同时只比较较短的部分。返回 0..1 之间的差异比例。
         */
        internal fun pixelDiffRatio(pixelsA: IntArray, pixelsB: IntArray): Float {
            // If the arrays differ in length, the ratio is taken over the shorter one. If either
            // array is empty, 0 is returned, which counts as identical.
            val totalPixels = minOf(pixelsA.size, pixelsB.size)
            if (totalPixels == 0) return 0f
            var diffCount = 0
            for (i in 0 until totalPixels) {
                val ar = (pixelsA[i] shr 16) and 0xff
                val ag = (pixelsA[i] shr 8) and 0xff
                val ab = pixelsA[i] and 0xff
                val br = (pixelsB[i] shr 16) and 0xff
                val bg = (pixelsB[i] shr 8) and 0xff
                val bb = pixelsB[i] and 0xff
                val dr = ar - br
                val dg = ag - bg
                val db = ab - bb
                if (dr * dr + dg * dg + db * db > CHANNEL_DIFF_SQ_THRESHOLD) diffCount++
            }
            // The denominator is the number of compared pixels, so the result stays within 0 to 1.
            return diffCount.toFloat() / totalPixels
        }
    }
}
