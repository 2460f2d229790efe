/*
 * Uploads a recording zip file in fixed-size chunks, then calls a finalize endpoint with metadata.
 * Each chunk is sent as a JSON POST whose base64 field is streamed from disk. start and resume
 * hand a persisted UploadJobStore job to one background thread, where doUpload walks the chunk
 * indices, skips those already acknowledged and sends each remaining one through
 * uploadChunkWithRetry. After every chunk the returned recording id and acknowledged indices are
 * written back to the store, so a later resume continues from there. Status moves PENDING,
 * UPLOADING, READY_FOR_FINALIZE, FINALIZING, COMPLETED, or FAILED on any thrown error, and every
 * callback is posted to the main looper.
 */
package cn.elnonia.app.workshop.recording

import android.os.Handler
import android.os.Looper
import android.util.Base64
import cn.elnonia.app.aiassistant.AiChatConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink

/**
 * 分片上传器。
 *
 * - chunk body 为 base64（JSON 字段 `zip_base64`）
 * - JSON 中带 `session_id` 字段
 * - finalize 体为 `meta` 平铺结构
 *
 * 流程：
 * 1. `start()` 创建 [UploadJobStore.UploadJob] 入队为 PENDING，立即返回 upload_id
 * 2. 后台线程：
 *    - 状态置 UPLOADING
 *    - 跳过已收到的 chunk，本地拆 chunk → **base64 编码** → 流式 OkHttp POST
 *      `/clawcloud/api/recordings`（base64 体经缓冲区即时编码写入 okio sink，
 *      避免整包 base64 字符串进 JVM 堆）
 *    - 后端返回 `recording_id` 与 `received_indices`，进度持久化以便断点续传
 *    - 全部 chunk 完成 → 发起 finalize POST 带元数据 meta 平铺
 * 3. 单个 chunk 最多尝试 3 次（退避 1s/2s），最终失败更新 store + 回调 [Callbacks.onFailed]
 *
 * **进程被杀恢复**：调用方可对未完成 job 调用 [resume] 重新驱动；
 * 上传器会跳过 `receivedIndices` 中已收到的 chunk。
 */
class RecordingUploader(
    private val bizBaseUrl: String = AiChatConfig.BIZ_BASE_URL,
    private val chunkSize: Int = DEFAULT_CHUNK_SIZE
) {

    companion object {
        private const val TAG = "RecordingUploader"

        /** 默认 200 MB */
        const val DEFAULT_CHUNK_SIZE: Int = 200 * 1024 * 1024

        /**
         * Counts total attempts, not extra retries: with 3, a chunk is sent at most three times,
         * with sleeps of 1 s and 2 s between attempts.
         */
        private const val MAX_RETRY = 3

        /** base64 流式编码读取缓冲大小：3 字节对齐 */
        private const val STREAM_BUF: Int = 3 * 16_384  // 48 KB，能整除 3
        /**
         * Used both as the content type of the streamed chunk body and of the finalize body.
         */
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    }

    /** 上传进度回调（所有回调在主线程执行） */
    interface Callbacks {
        /**
         * Every method has an empty default body, so implementers override only the events they
         * need; progress is acknowledged chunks divided by total chunks, not a byte fraction.
         */
        fun onProgress(uploadId: String, chunkIdx: Int, totalChunks: Int, progress: Float) {}
        /**
         * Fires once every chunk index is acknowledged, before the finalize request is sent.
         */
        fun onAllChunksDone(uploadId: String, recordingId: Long) {}
        /**
         * workflowIdAssigned is null when the finalize response carries none of the workflow id
         * fields that parseFinalizeResponse looks for.
         */
        fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) {}
        /**
         * From runUpload, reason is the exception message, or the exception's simple class name
         * when the message is null.
         */
        fun onFailed(uploadId: String, reason: String) {}
    }

    /**
     * Built lazily, so the first request on the upload thread creates it; OkHttp applies the read
     * and write timeouts to each socket operation, not to a whole streamed chunk.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private val gson = Gson()
    /**
     * Every callback goes through this handler, so listeners run on the UI thread while uploads
     * block the worker thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 后台上传线程池（单线程） */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "RecordingUploader").apply { isDaemon = true }
    }

    /** finalize 元数据（由调用方在 start 时传入），按 uploadId 分存 */
    private val finalizeMeta = ConcurrentHashMap<String, FinalizeMeta>()

    /**
     * 启动一段录屏的异步上传。本地 job 立即入队并返回 uploadId，后台线程负责上传。
     *
     * @param zipFile 录屏 zip 文件
     * @param sessionId 录屏会话 id（写入 JSON body）
     * @param signalKit 录制信号套件名（写入 chunk JSON 的 recording_signal_kit，为空时用 event_only）
     * @param meta finalize 阶段元数据（可空，为空时使用 unknown 占位）
     * @param callbacks 进度 / 完成 / 失败回调（主线程）
     * @return uploadId（UUID 无连字符）
     */
    fun start(
        zipFile: File,
        sessionId: String,
        signalKit: String? = null,
        meta: FinalizeMeta? = null,
        callbacks: Callbacks
    ): String {
        require(zipFile.isFile) { "${zipFile.absolutePath}" }
        val totalSize = zipFile.length()
        // Ceiling division: a 450 MB file with 200 MB chunks gives (450 + 199) / 200 = 3 chunks,
        // the last one 50 MB. An empty file gives 0 chunks.
        val totalChunks = ((totalSize + chunkSize - 1) / chunkSize).toInt()

        val uploadId = UUID.randomUUID().toString().replace("-", "").lowercase(Locale.ROOT)
        // Hashes the whole file on the caller's thread before anything is queued; the same hex
        // digest is sent as checksum with every chunk.
        val sha256 = computeSha256(zipFile)

        val job = UploadJobStore.UploadJob(
            uploadId = uploadId,
            zipPath = zipFile.absolutePath,
            sessionId = sessionId,
            totalChunks = totalChunks,
            totalSize = totalSize,
            sha256 = sha256,
            createdAtMs = System.currentTimeMillis(),
            status = UploadJobStore.Status.PENDING,
            signalKit = signalKit
        )
        // The job is persisted before any network work, so a killed process still finds it for
        // resume.
        UploadJobStore.enqueue(job)
        // Metadata lives only in this instance's memory map, so a job resumed by a new instance
        // finalizes with the placeholder values in finalizeUpload.
        if (meta != null) finalizeMeta[uploadId] = meta

        // Returns without waiting; because the executor has one thread, this job runs only after
        // earlier queued jobs finish.
        runUpload(job, callbacks)
        return uploadId
    }

    /**
     * 恢复未完成上传。
     * 不存在、已完成或 zip 文件被删除的 job 跳过。
     */
    fun resume(uploadId: String, callbacks: Callbacks): Boolean {
        // Unknown ids return false without any callback.
        val job = UploadJobStore.load(uploadId) ?: return false
        // Only COMPLETED is skipped; FAILED or interrupted jobs restart and reuse their stored
        // receivedIndices and recordingId.
        if (job.status == UploadJobStore.Status.COMPLETED) return false
        val zipFile = File(job.zipPath)
        // A missing zip marks the job FAILED and still posts onFailed, even though the method
        // returns false.
        if (!zipFile.isFile) {
            UploadJobStore.update(uploadId) {
                it.status = UploadJobStore.Status.FAILED
                it.lastErrorMessage = ""
            }
            mainHandler.post { callbacks.onFailed(uploadId, "") }
            return false
        }
        runUpload(job, callbacks)
        return true
    }

    /** 释放后台线程池 */
    fun shutdown() {
        // Queued jobs still run, but any later start or resume fails because execute rejects new
        // tasks after shutdown.
        executor.shutdown()
    }

    // ─── 内部 ──────────────────────────────────────────────────────────────────

    private fun runUpload(job: UploadJobStore.UploadJob, callbacks: Callbacks) {
        // Catching Throwable routes every error, including a chunk that exhausted its retries or a
        // failed finalize, into one FAILED path.
        executor.execute {
            try {
                doUpload(job, callbacks)
            } catch (e: Throwable) {
                Log.w(TAG, "upload terminated: ${e.message}")
                UploadJobStore.update(job.uploadId) {
                    it.status = UploadJobStore.Status.FAILED
                    // May store null when the exception has no message.
                    it.lastErrorMessage = e.message
                }
                mainHandler.post { callbacks.onFailed(job.uploadId, e.message ?: e.javaClass.simpleName) }
            }
        }
    }

    private fun doUpload(job: UploadJobStore.UploadJob, callbacks: Callbacks) {
        // The token is read once per run and reused for every chunk and for finalize.
        val token = UserManager.getCurrentUserToken()
            ?: throw IOException("")

        UploadJobStore.update(job.uploadId) { it.status = UploadJobStore.Status.UPLOADING }

        val zipFile = File(job.zipPath)
        // A local copy seeded from persisted progress; it grows with each server response.
        val received = job.receivedIndices.toMutableSet()
        // Starts from the id stored by an earlier run and is overwritten by each chunk response.
        var recordingId: Long? = job.recordingId

        for (chunkIdx in 0 until job.totalChunks) {
            if (received.contains(chunkIdx)) continue
            val chunkResult = uploadChunkWithRetry(token, job, chunkIdx, zipFile, isLast = chunkIdx == job.totalChunks - 1)
            recordingId = chunkResult.recordingId
            // Server indices are merged, not substituted, so indices acknowledged earlier stay
            // even if a later response omits them.
            received.addAll(chunkResult.receivedIndices)
            // 持久化最新进度（崩溃恢复依据）
            UploadJobStore.update(job.uploadId) {
                it.recordingId = recordingId
                // Stored as a sorted list, so the persisted order does not depend on set iteration
                // order.
                it.receivedIndices = received.sorted()
            }
            mainHandler.post {
                // With 2 of 3 chunks acknowledged, progress is 2 / 3 ≈ 0.667; chunkIdx is the
                // index just sent.
                callbacks.onProgress(job.uploadId, chunkIdx, job.totalChunks, received.size.toFloat() / job.totalChunks)
            }
        }

        // Null only when no chunk response was ever recorded, for example a zero-length file with
        // 0 chunks, which then fails here.
        val finalRecordingId = recordingId
            ?: throw IOException("")

        // If the process dies after this point, a resume finds every index received, skips the
        // loop and goes straight to finalize.
        UploadJobStore.update(job.uploadId) { it.status = UploadJobStore.Status.READY_FOR_FINALIZE }
        mainHandler.post { callbacks.onAllChunksDone(job.uploadId, finalRecordingId) }

        UploadJobStore.update(job.uploadId) { it.status = UploadJobStore.Status.FINALIZING }
        // Finalize is tried once; any failure propagates to runUpload, which marks the job FAILED.
        val finalResponse = finalizeUpload(token, job, finalRecordingId)
        UploadJobStore.update(job.uploadId) { it.status = UploadJobStore.Status.COMPLETED }
        mainHandler.post {
            callbacks.onCompleted(job.uploadId, finalRecordingId, finalResponse.workflowIdAssigned)
        }
    }

    private fun uploadChunkWithRetry(
        token: String,
        job: UploadJobStore.UploadJob,
        chunkIdx: Int,
        zipFile: File,
        isLast: Boolean
    ): ChunkResult {
        var lastError: Throwable? = null
        // The return inside repeat exits uploadChunkWithRetry on the first success; only failures
        // reach the code after the loop.
        repeat(MAX_RETRY) { attempt ->
            try {
                return uploadChunk(token, job, chunkIdx, zipFile, isLast)
            } catch (e: Throwable) {
                lastError = e
                if (attempt + 1 < MAX_RETRY) {
                    // 1000 shl 0 = 1000 ms after the first failure and 1000 shl 1 = 2000 ms after
                    // the second; there is no sleep after the last attempt. Sleeping blocks the
                    // single worker, so queued jobs wait too.
                    val sleepMs = 1000L shl attempt  // 1s, 2s
                    Log.w(TAG, "chunk=$chunkIdx attempt=${attempt + 1} failed: ${e.message}, retry in $sleepMs")
                    Thread.sleep(sleepMs)
                }
            }
        }
        // The last error is kept as the cause, so its stack survives into runUpload's log and
        // failure reason.
        throw IOException("上传 chunk_idx=$chunkIdx 失败（已重试 $MAX_RETRY 次）: ${lastError?.message ?: "unknown"}", lastError)
    }

    /**
     * 单 chunk 上传：从 zip 中读出 chunk → base64 编码 → POST JSON。
     * **流式 body**：base64 编码边写边流入 socket（okio sink），峰值 RAM ≈ STREAM_BUF。
     */
    private fun uploadChunk(
        token: String,
        job: UploadJobStore.UploadJob,
        chunkIdx: Int,
        zipFile: File,
        isLast: Boolean
    ): ChunkResult {
        // Computed in Long because chunk 11 × 209,715,200 bytes = 2,306,867,200, which exceeds
        // Int.MAX_VALUE.
        val offset = chunkIdx.toLong() * chunkSize
        // Only the last chunk is shorter: for a 450 MB file, index 2 starts at 400 MB and has
        // length 50 MB.
        val length = minOf(chunkSize.toLong(), job.totalSize - offset).toInt()
        // Rejects indices at or past the end, which can occur if the file shrank after totalSize
        // was recorded.
        if (length <= 0) throw IOException("非法 offset=$offset length=$length")

        // Used only for logging; 10 bytes give ((10 + 2) / 3) * 4 = 16 base64 characters.
        val base64Len = ((length + 2) / 3) * 4L
        val jsonBuilder = JsonObject().apply {
            addProperty("chunk_index", chunkIdx)
            addProperty("total_chunks", job.totalChunks)
            addProperty("checksum", job.sha256)
            // A marker value that needs no JSON escaping; the JSON is split around it so the real
            // base64 can be streamed between the two halves.
            addProperty("zip_base64", "__ZIP_B64__")
            // Falls back to event_only when the job has no signal kit.
            addProperty("recording_signal_kit", job.signalKit ?: "event_only")
            addProperty("session_id", job.sessionId)
        }
        val fullJson = jsonBuilder.toString()
        // Gson keeps insertion order, so the prefix ends with the opening quote of zip_base64's
        // value and the suffix begins with its closing quote.
        val bodyPrefix = fullJson.substringBefore("__ZIP_B64__").toByteArray(Charsets.UTF_8)
        val bodySuffix = fullJson.substringAfter("__ZIP_B64__").toByteArray(Charsets.UTF_8)

        // addPathSegments splits on slashes, appending three path segments to the base URL.
        val url = bizBaseUrl.trimEnd(*charArrayOf()).toHttpUrl().newBuilder()
            .addPathSegments("clawcloud/api/recordings")
            .build()

        // 流式 body 写入：边编码边写 okio sink（峰值 RAM ≈ STREAM_BUF）
        Log.d(TAG, "uploadChunk(stream): chunk_index=$chunkIdx len=$length base64_len=$base64Len total_chunks=${job.totalChunks} session_id=${job.sessionId}")

        val request = Request.Builder()
            .url(url)
            .post(Base64JsonChunkBody(zipFile, offset, length, bodyPrefix, bodySuffix))
            .addHeader("token", token)
            .addHeader("Content-Type", "application/json")
            .build()

        // The body is read fully before the status check, so an error message can include its
        // first 200 characters; use closes the response either way.
        httpClient.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                throw IOException("HTTP ${resp.code} chunk_index=$chunkIdx: ${body.take(200)}")
            }
            return parseChunkResponse(body, chunkIdx)
        }
    }

    /**
     * 流式 base64 JSON body：`RequestBody` 子类，[writeTo] 在 OkHttp 写 socket 时被调用，
     * 将 [zipFile] 从 [offset] 读 [length] 字节 → base64 → 写入 [BufferedSink]，
     * 中间只经一个 STREAM_BUF 缓冲区，不累积整包。JSON 前段（chunk_index 等）与尾段
     * （session_id 等）走字节数组直接写。
     */
    private class Base64JsonChunkBody(
        private val zipFile: File,
        private val offset: Long,
        private val length: Int,
        private val bodyPrefix: ByteArray,
        private val bodySuffix: ByteArray
    ) : RequestBody() {
        override fun contentType() = JSON_MEDIA

        /**
         * Must equal the bytes writeTo emits. For a 100,000-byte chunk, reads of 49,152, 49,152
         * and 1,696 encode to 65,536 + 65,536 + 2,264 = 133,336, matching (100,002 / 3) * 4 =
         * 133,336.
         */
        override fun contentLength(): Long =
            bodyPrefix.size + ((length + 2) / 3) * 4L + bodySuffix.size

        override fun writeTo(sink: okio.BufferedSink) {
            sink.write(bodyPrefix)
            val raf = zipFile.inputStream()
            try {
                // Setting the FileChannel position also moves the stream's read position, so the
                // following reads start at offset.
                raf.channel.position(offset)
                val srcBuf = ByteArray(STREAM_BUF)
                var remaining = length
                while (remaining > 0) {
                    val want = minOf(STREAM_BUF, remaining)
                    var read = 0
                    // Loops because one read may return fewer bytes; a short middle block would
                    // add padding inside the base64 stream.
                    while (read < want) {
                        val n = raf.read(srcBuf, read, want - read)
                        if (n < 0) break
                        read += n
                    }
                    // End of file before any byte was read; nothing more can be encoded.
                    if (read <= 0) break
                    // STREAM_BUF 是 3 的倍数 → 只有最后一包 read < want，非块对齐编码
                    val encoded = Base64.encode(srcBuf, 0, read, Base64.NO_WRAP)
                    sink.write(encoded)
                    remaining -= read
                    if (read < want) break
                }
            } finally {
                raf.close()
            }
            // The suffix closes the base64 string and the JSON object.
            sink.write(bodySuffix)
        }
    }

    private data class ChunkResult(
        val recordingId: Long,
        val receivedIndices: List<Int>
    )

    /**
     * 解析后端返回的 recording_id + received_indices。
     *
     * 同时尝试以下几种 JSON 形态：
     * 1. 顶层 `{recording_id | recordingId, received_indices}`（另有一个备用 id 字段）
     * 2. 包装 `{data: {recording_id, ...}}`
     *
     * 缺少 received_indices 时视为仅收到当前 chunk。
     */
    private fun parseChunkResponse(body: String, expectedChunkIdx: Int): ChunkResult {
        Log.d(TAG, "parseChunkResponse raw: ${body.take(500)}")
        /**
         * Gson returns null for an empty body, turned into an IOException here; non-object JSON
         * throws from Gson. Both count as a failed attempt in uploadChunkWithRetry.
         */
        val root = gson.fromJson(body, JsonObject::class.java)
            ?: throw IOException("${body.take(200)}")
        // 尝试 data 字段
        val payload = root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: root
        // recordingId 取自多个字段
        val rid = payload.get("recording_id")?.takeIf { !it.isJsonNull }?.asLong
            ?: payload.get("recordingId")?.takeIf { !it.isJsonNull }?.asLong
            ?: payload.get("")?.takeIf { !it.isJsonNull }?.asLong
            ?: throw IOException("响应缺少 recording_id, body=${body.take(300)}")
        /**
         * Without received_indices, only the current chunk counts: a response for chunk 4 yields
         * [4].
         */
        val indices = payload.get("received_indices")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.let { gson.fromJson<List<Int>>(it, object : TypeToken<List<Int>>() {}.type) ?: emptyList() }
            ?: listOf(expectedChunkIdx)
        return ChunkResult(rid, indices)
    }

    /** finalize 结果：recording_id 与后端可能分配的 workflow id。 */
    private data class FinalizeResult(
        val recordingId: Long,
        val workflowIdAssigned: Long?
    )

    /**
     * finalize 单次调用：body 为 `{"meta": {...}}` 平铺结构。
     * 409 且响应含 ALREADY_FINALIZED → 按幂等成功处理；202 也视为成功。
     */
    private fun finalizeUpload(
        token: String,
        job: UploadJobStore.UploadJob,
        recordingId: Long
    ): FinalizeResult {
        Log.i(TAG, "finalizeUpload: recording_id=$recordingId, upload_id=${job.uploadId}")
        /**
         * Metadata is present only when start received it on this instance; otherwise placeholder
         * values are sent.
         */
        val meta = finalizeMeta[job.uploadId] ?: FinalizeMeta(
            recordingDurationMs = 0L,
            cloudPhoneResolution = "unknown",
            viewSize = "unknown",
            deviceModel = "unknown",
            apkVersion = "unknown",
            sdkVersion = "unknown"
        )
        val metaObj = JsonObject().apply {
            addProperty("recording_duration_ms", meta.recordingDurationMs)
            addProperty("cloud_phone_resolution", meta.cloudPhoneResolution)
            addProperty("view_size", meta.viewSize)
            addProperty("anti_cheat_at_record", meta.antiCheatAtRecord)
            addProperty("device_model", meta.deviceModel)
            addProperty("apk_version", meta.apkVersion)
            addProperty("sdk_version", meta.sdkVersion)
            addProperty("ocr_engine", meta.ocrEngine)
            addProperty("ocr_engine_version", meta.ocrEngineVersion)
            addProperty("recording_signal_kit", meta.recordingSignalKit)
            addProperty("frame_count", meta.frameCount)
            addProperty("ocr_result_count", meta.ocrResultCount)
            // 可选字段：仅非空白时写入
            if (!meta.appPkg.isNullOrBlank()) addProperty("app_pkg", meta.appPkg)
            if (!meta.appName.isNullOrBlank()) addProperty("app_name", meta.appName)
            if (!meta.recordSessionId.isNullOrBlank()) addProperty("record_session_id", meta.recordSessionId)
            if (!meta.padCode.isNullOrBlank()) addProperty("pad_code", meta.padCode)
            if (!meta.coverImageUrl.isNullOrBlank()) addProperty("cover_image_url", meta.coverImageUrl)
        }
        val root = JsonObject().apply { add("meta", metaObj) }

        val url = bizBaseUrl.trimEnd(*charArrayOf()).toHttpUrl().newBuilder()
            .addPathSegments("clawcloud/api/recordings/$recordingId/finalize")
            .build()

        val request = Request.Builder()
            .url(url)
            .post(root.toString().toRequestBody(JSON_MEDIA))
            .addHeader("token", token)
            .build()

        Log.d(TAG, "finalize request: recording_id=$recordingId upload_id=${job.uploadId}")
        android.util.Log.i("RecordingFinalize", "finalize recording_id=$recordingId${meta.padCode} cover_image_url=${meta.coverImageUrl}")
        httpClient.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            Log.d(TAG, "finalize response: recording_id=$recordingId HTTP ${resp.code}")
            // Checked before the success test: a 409 whose body contains ALREADY_FINALIZED is
            // parsed as a normal result, so a repeated finalize on resume still completes.
            if (resp.code == 409 && body.contains("ALREADY_FINALIZED")) {
                Log.i(TAG, "finalize idempotent hit: $recordingId")
                return parseFinalizeResponse(body, recordingId)
            }
            // Any other non-2xx code throws with up to 200 characters of the body.
            if (!resp.isSuccessful && resp.code != 202) {
                throw IOException("HTTP ${resp.code} finalize: ${body.take(200)}")
            }
            return parseFinalizeResponse(body, recordingId)
        }
    }

    /**
     * 解析 finalize 响应：尝试提取 `recording_id` + `workflow_id` / `workflow_id_assigned`。
     * 后端可能返回顶层字段或包装形式 `{data: {...}}`。
     * 字段不存在时 recordingId 退回传入值、workflowId 返 null。
     */
    private fun parseFinalizeResponse(body: String, fallbackId: Long): FinalizeResult {
        // An empty body yields the fallback id and no workflow id.
        val root = gson.fromJson(body, JsonObject::class.java) ?: return FinalizeResult(fallbackId, null)
        val recordingId = root.get("recording_id")?.takeIf { !it.isJsonNull }?.asLong
            ?: root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("recording_id")?.takeIf { !it.isJsonNull }?.asLong
            ?: fallbackId
        // Lookup order: top-level workflow_id, then top-level workflow_id_assigned, then
        // data.workflow_id_assigned.
        val workflowId = root.get("workflow_id")?.takeIf { !it.isJsonNull }?.asLong
            ?: root.get("workflow_id_assigned")?.takeIf { !it.isJsonNull }?.asLong
            ?: root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("workflow_id_assigned")?.takeIf { !it.isJsonNull }?.asLong
        return FinalizeResult(recordingId, workflowId)
    }

    private fun computeSha256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        val buf = ByteArray(64 * 1024)
        file.inputStream().use { ins ->
            while (true) {
                val n = ins.read(buf)
                // read returns -1 at end of file, which ends the loop.
                if (n <= 0) break
                md.update(buf, 0, n)
            }
        }
        // Each digest byte becomes two lowercase hex digits, so a 32-byte SHA-256 gives 64
        // characters.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
