/*
 * Writes one recording session to a cache directory: JSON-line event segments under wal/, frames/
 * and ocr/ directories whose paths it hands out, a meta.partial.json snapshot and a _finalized
 * marker. append, rollSegment, writeMetaPartial and the closing task in awaitTerminate run on one
 * daemon thread in the order they are submitted, so events reach the segments in batch order.
 * markFinalized runs on the caller's thread instead. Segments are numbered from 1, and each roll
 * syncs and closes the current file before opening the next one. awaitTerminate shuts the executor
 * down, so it has to be the last queued call.
 */
package cn.elnonia.app.workshop.recording

import android.content.Context
import com.tencent.mars.xlog.Log
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 录制 WAL (Write-Ahead Log) 文件写入器.
 *
 * 设计要点:
 *  - 串行线程池 ([executor]) 负责所有写盘
 *  - 文件三段: wal/segment_N.log (事件流) / frames/ / ocr/
 *  - 段切换: [rollSegment] 关闭当前段开新段
 *  - meta.partial.json: 由 [writeMetaPartial] 整体重写
 *  - finalized 标志: [markFinalized] 写空文件 _finalized.
 */
class WalFileLogger(context: Context, private val sessionId: String, startedAtMs: Long) {

    companion object {
        private const val TAG = "WalFileLogger"
        const val RECORDING_DIR_PREFIX = "recording_"
    }

    /**
     * Each session and start time gets its own directory, for example recording_s1_1000. The
     * result of mkdirs is ignored.
     */
    private val rootDir: File = File(context.cacheDir, "$RECORDING_DIR_PREFIX${sessionId}_$startedAtMs")
        .also { it.mkdirs() }
    private val walDir: File = File(rootDir, "wal").also { it.mkdirs() }
    private val framesDir: File = File(rootDir, "frames").also { it.mkdirs() }
    private val ocrDir: File = File(rootDir, "ocr").also { it.mkdirs() }
    private val metaFile: File = File(rootDir, "meta.partial.json")
    private val finalizedFlag: File = File(rootDir, "_finalized")

    /** 单线程串行写盘, 保证事件顺序. */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "WalFileLogger-$sessionId").apply { isDaemon = true }
    }

    /**
     * Volatile because the constructor sets it on the caller's thread, while queued tasks read and
     * replace it on the executor thread.
     */
    @Volatile private var currentStream: FileOutputStream? = null
    private val currentSegmentId = AtomicInteger(1)
    private val appendedCount = AtomicInteger(0)

    init {
        Log.i(TAG, "init: ${getRootPath()}")
        // Segment 1 is opened eagerly, so a failure to open it throws from the constructor.
        currentStream = openSegment(currentSegmentId.get())
    }

    /** 录制根目录的绝对路径. */
    fun getRootPath(): String = rootDir.absolutePath
    /** frames 子目录的绝对路径. */
    fun getFramesPath(): String = framesDir.absolutePath
    /** ocr 子目录的绝对路径. */
    fun getOcrPath(): String = ocrDir.absolutePath

    /** 异步追加一批事件, 每个事件一行 JSON. */
    fun append(events: List<RecordEvent>) {
        if (events.isEmpty()) return
        executor.execute {
            try {
                // Reopens the current segment when no stream is held. Because openSegment appends,
                // lines already in that file are kept.
                val stream = currentStream ?: run {
                    openSegment(currentSegmentId.get())
                }.also { currentStream = it }
                for (e in events) {
                    stream.write((e.toJson().toString() + "\n").toByteArray(Charsets.UTF_8))
                }
                // Flushes each batch but does not fsync it. Only rollSegment and awaitTerminate
                // sync to storage.
                stream.flush()
                // The count moves only after the whole batch is written. A batch that fails
                // partway can leave some lines on disk that are never counted.
                appendedCount.addAndGet(events.size)
            } catch (t: Throwable) {
                Log.w(TAG, "append failed: ${t.message}")
            }
        }
    }

    /** fsync 并关闭当前段, 开新段. */
    fun rollSegment() {
        executor.execute {
            try {
                currentStream?.let {
                    // Syncing before closing forces the finished segment to storage.
                    it.fd.sync()
                    it.close()
                }
                val nextId = currentSegmentId.incrementAndGet()
                currentStream = openSegment(nextId)
                Log.i(TAG, "rolled to segment_$nextId")
            } catch (t: Throwable) {
                Log.w(TAG, "rollSegment failed: ${t.message}")
            }
        }
    }

    /** 异步重写 meta.partial.json. */
    fun writeMetaPartial(json: String) {
        executor.execute {
            try {
                // Each call replaces the whole file, so the last queued call wins.
                metaFile.writeText(json, Charsets.UTF_8)
            } catch (t: Throwable) {
                Log.w(TAG, "writeMetaPartial failed: ${t.message}")
            }
        }
    }

    /** 写入 _finalized 空标志文件. */
    fun markFinalized() {
        try {
            // Runs immediately on the caller's thread, not through the queue. createNewFile does
            // nothing if the flag already exists.
            finalizedFlag.createNewFile()
            Log.i(TAG, "marked finalized: ${getRootPath()}")
        } catch (t: Throwable) {
            Log.w(TAG, "markFinalized failed: ${t.message}")
        }
    }

    /** 同步关闭当前段 + 关闭线程池 (最多等 5s).返回调用时已追加的事件数. */
    fun awaitTerminate(): Int {
        // Read before pending batches run, so those batches are not counted. For example, with 10
        // events written and 5 still queued, this returns 10.
        val count = appendedCount.get()
        executor.execute {
            try {
                currentStream?.let {
                    it.fd.sync()
                    it.close()
                }
                currentStream = null
            } catch (t: Throwable) {
                Log.w(TAG, "awaitTerminate fsync failed: ${t.message}")
            }
        }
        // Queued tasks, including the close above, still run, but new submissions are rejected
        // from now on.
        executor.shutdown()
        try {
            // The timeout result is ignored, so the method returns after 5 seconds even if tasks
            // are still running.
            executor.awaitTermination(5, TimeUnit.SECONDS)
        } catch (_: InterruptedException) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt()
        }
        return count
    }

    private fun openSegment(segId: Int): FileOutputStream {
        val f = File(walDir, "segment_${segId}.log")
        // Opens in append mode, so reopening an existing segment adds to its end.
        return FileOutputStream(f, true)
    }
}
