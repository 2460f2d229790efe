/*
 * Persists chunked-upload jobs as Gson JSON strings in a dedicated MMKV instance, keyed by
 * uploadId. enqueue writes a whole job, and update loads it, lets the caller change it in place,
 * stamps lastUpdatedMs and writes it back. loadAll and loadUnfinished scan every key and skip
 * entries that cannot be parsed.
 */
package cn.elnonia.app.workshop.recording

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * 录制 zip 分片上传任务持久化 (MMKV + JSON).
 *
 * 设计:
 *  - key = uploadId, value = UploadJob JSON 序列化
 *  - [update] 读取任务, 交给回调修改后刷回磁盘
 *  - [loadUnfinished] 返回所有未完成任务, 按最近更新时间倒序
 */
object UploadJobStore {

    private const val MMKV_ID = "vmos_recording_uploads"
    private val gson = Gson()
    /**
     * The instance is created on first use, not when the object is loaded.
     */
    private val mmkv: com.tencent.mmkv.MMKV by lazy {
        com.tencent.mmkv.MMKV.mmkvWithID(MMKV_ID)
    }

    enum class Status {
        PENDING,           // 入队但未启动
        UPLOADING,         // 正在分片上传
        READY_FOR_FINALIZE,// 全部分片到齐, 等服务端 finalize
        FINALIZING,        // 已发 finalize, 等服务端返回
        COMPLETED,         // 服务端导入完成
        FAILED,            // 终结错误
    }

    data class UploadJob(
        val uploadId: String,
        val zipPath: String,
        val sessionId: String,
        val totalChunks: Int,
        val totalSize: Long,
        val sha256: String,
        val createdAtMs: Long,
        val signalKit: String? = null,
        var recordingId: Long? = null,
        var receivedIndices: List<Int> = emptyList(),
        var status: Status = Status.PENDING,
        var lastUpdatedMs: Long = createdAtMs,
        var lastErrorMessage: String? = null,
    ) {
        /**
         * Fraction of chunks received. For example, 3 received indices out of 8 chunks gives
         * 0.375. It is 0 when totalChunks is zero or negative, so there is no division by zero.
         */
        val progress: Float
            get() {
                if (totalChunks <= 0) return 0f
                return receivedIndices.size.toFloat() / totalChunks.toFloat()
            }
    }

    fun enqueue(job: UploadJob) {
        // Replaces any job already stored under the same uploadId, including its status and
        // received indices.
        mmkv.encode(job.uploadId, gson.toJson(job))
    }

    /** 局部更新一个任务.回调里直接修改 job, 落盘由本方法负责. */
    fun update(uploadId: String, mutator: (UploadJob) -> Unit) {
        // If the job is missing or cannot be parsed, the mutator is never called and nothing is
        // written.
        val job = load(uploadId) ?: return
        mutator(job)
        // The timestamp is set after the mutator runs, so it overrides any lastUpdatedMs the
        // mutator set.
        job.lastUpdatedMs = System.currentTimeMillis()
        mmkv.encode(uploadId, gson.toJson(job))
    }

    fun load(uploadId: String): UploadJob? {
        val raw = mmkv.decodeString(uploadId) ?: return null
        // A parse failure returns null instead of throwing, so a corrupted entry looks the same as
        // a missing one.
        return runCatching { gson.fromJson(raw, UploadJob::class.java) }.getOrNull()
    }

    fun loadAll(): List<UploadJob> {
        // Returns an empty list when MMKV reports no keys.
        return mmkv.allKeys()?.mapNotNull(::load).orEmpty()
    }

    fun loadUnfinished(): List<UploadJob> {
        // FAILED jobs stay in this list, since only COMPLETED is filtered out. The newest updates
        // come first.
        return loadAll().filter { it.status != Status.COMPLETED }
            .sortedByDescending { it.lastUpdatedMs }
    }

    fun remove(uploadId: String) {
        mmkv.removeValueForKey(uploadId)
    }
}
