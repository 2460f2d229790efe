/*
 * Packs a recording directory into one zip placed beside it, holding the merged events, the frames
 * and OCR files, an evidence manifest and a meta summary. pack drives everything inside a single
 * ZipOutputStream. collectEvents runs first, and its filtered, time-sorted array feeds both
 * buildEvidenceManifest and buildMeta. meta.json is written last because its counts come from that
 * array and from the frames and ocr directories. The zip is built under a .tmp name and renamed
 * only after the stream is closed, and runCatching turns any exception along the way into
 * Result.failure.
 */
package cn.elnonia.app.workshop.recording

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 录制归档：根目录 → 单一 zip 文件（`<dir>.zip`）。
 *
 * zip 布局：
 *
 *     <id>.zip
 *     ├── meta.json                 ← 录制 meta
 *     ├── events.json               ← 事件数组（合并 wal/ + text_events.json）
 *     ├── evidence_manifest.json    ← post 捕获序列 + 稳定性判定汇总（version=1）
 *     └── frames/                   ← 截图（目录存在时才有）
 *         ├── 1.png
 *         └── …
 *     └── ocr/                      ← OCR 文件，文件名为帧序号
 *         ├── 1.json
 *         └── …
 */
object RecordingArchiver {

    /**
     * Log tag shared by every Log call in this object, including the chunked output of logLong.
     */
    private const val TAG = "RecordingArchiver"

    /**
     * Used only to serialize the RecordingMeta returned by buildMeta into meta.json; everything
     * else is built with the JsonObject and JsonArray tree API.
     */
    private val gson = Gson()

    /**
     * 设备 + 录制自身信息。
     *
     * 写进 meta.json 的字段来自这里 + meta.partial.json + events.json 汇总，组成最终的
     * [RecordingMeta]。未拿到的字符串字段默认用字面量（如 `"unknown"`）。
     */
    data class DeviceMeta(
        /** 录制 ID（numeric）；没有时传 null（meta.json 里写 0）。 */
        val recordingId: Long? = null,
        val apkVersion: String,
        val sdkVersion: String,
        val deviceModel: String,
        /** 云机视频流分辨率（"WIDTHxHEIGHT"，形如 "1280x720"），用于派生录制方向。 */
        val cloudPhoneResolution: String = "unknown",
        /** view 尺寸（"WIDTHxHEIGHT"）。 */
        val viewSize: String = "unknown",
        /** 录制用的 OCR 引擎标识；"none" 表示未启用 OCR。 */
        val ocrEngine: String = "none",
        /** OCR 引擎版本号。 */
        val ocrEngineVersion: String = "0"
    )

    /**
     * 把 [rootDir] 的内容整理并打成 zip 文件（原子替换）。
     *
     * **写入顺序（确保中途失败 zip 不会被留下）**：
     * 1. 写 `<rootDir>.zip.tmp`（zip 容器）
     * 2. 关闭流（自动）
     * 3. rename 成 `<rootDir>.zip`
     *
     * @param rootDir 录制根目录（包含 wal/ + frames/ + meta.partial.json）
     * @param deviceMeta 设备侧字段
     * @return 成功时返回 [PackResult]（zip 文件 + 写入 zip 的 meta 数据类）；失败返回 [Result.failure]
     */
    fun pack(rootDir: File, deviceMeta: DeviceMeta): Result<PackResult> = runCatching {
        // A missing or non-directory root throws IllegalArgumentException here, which runCatching
        // returns as a failure before any zip file is created.
        require(rootDir.isDirectory) { "rootDir 不存在或不是目录：${rootDir.absolutePath}" }
        // The zip is a sibling of the root directory, for example /data/rec42 becomes
        // /data/rec42.zip.
        val outputZip = File(rootDir.parentFile, "${rootDir.name}.zip")
        val tmpZip = File(rootDir.parentFile, "${rootDir.name}.zip.tmp")
        // use closes the stream, which finishes the zip, before the rename below; the block's last
        // expression, meta, becomes the value returned with the zip.
        val meta = ZipOutputStream(BufferedOutputStream(FileOutputStream(tmpZip), 8192)).use { zos ->
            val events = collectEvents(rootDir)
            val eventsJsonStr = events.toString()
            // The full events JSON can be long, so it goes through logLong rather than a single
            // Log call.
            logLong("events.json (${events.size()} events): $eventsJsonStr")
            writeText(zos, "events.json", eventsJsonStr)
            // Absent frames or ocr directories add no entries, so the zip holds only the
            // subdirectories that actually exist.
            copyDirectory(zos, File(rootDir, "frames"), "frames/")
            copyDirectory(zos, File(rootDir, "ocr"), "ocr/")
            // evidence_manifest.json：无数据也写最小 version=1
            val evidenceJsonStr = buildEvidenceManifest(rootDir, events).toString()
            writeText(zos, "evidence_manifest.json", evidenceJsonStr)
            // meta.json（最后写，依赖 events + frames 统计）
            val meta = buildMeta(rootDir, events, deviceMeta)
            val metaJsonStr = gson.toJson(meta)
            writeText(zos, "meta.json", metaJsonStr)
            meta
        }
        // Any zip left by an earlier pack of the same directory is removed before the temporary
        // file takes its name.
        if (outputZip.exists()) {
            outputZip.delete()
        }
        // renameTo reports failure by returning false, so the result is checked and turned into an
        // IllegalStateException, which runCatching converts to a failure.
        if (!tmpZip.renameTo(outputZip)) {
            error("zip rename 失败：${tmpZip.absolutePath} → ${outputZip.absolutePath}")
        }
        Log.i(TAG, "packed: ${outputZip.absolutePath} (${outputZip.length()} bytes)")
        PackResult(outputZip, meta)
    }

    /**
     * 打包结果（zip 文件 + 写进 zip `meta.json` 的同一份 [RecordingMeta]）。
     */
    data class PackResult(
        val zip: File,
        val meta: RecordingMeta
    )

    // ── 内部：组 events.json ─────────────────────────────────────────────────

    /**
     * 合并成 events.json 的 JsonArray：
     * 1. `wal/segment_*.log`（JSONL，按 segment 序号依次读取）
     * 2. `text_events.json`（已是 JSON 数组）
     *
     * step_revoked 过滤逻辑：
     * - `status_marker` + `marker=step_revoked` 行本身不输出
     * - 其 `revoked_segment_id + revoked_timestamp_ms` 组成撤销集合
     * - `segment_id + timestamp_ms` 命中撤销集合的事件被去掉
     *
     * 排序：按 `timestamp_ms` 升序（缺省视为 0）。
     */
    private fun collectEvents(rootDir: File): JsonArray {
        /**
         * Holds events in read order, wal segments first and then text events; that order survives
         * only as the tie-break of the final sort.
         */
        val list = mutableListOf<JsonObject>()
        val walDir = File(rootDir, "wal")
        if (walDir.isDirectory) {
            // listFiles returns null when the directory cannot be listed, and that case becomes an
            // empty list.
            val logFiles = walDir.listFiles { _, name -> name.startsWith("segment_") && name.endsWith(".log") }
                ?.sortedBy { it.parseSegmentId() } ?: emptyList()
            for (logFile in logFiles) {
                logFile.useLines { lines ->
                    for (raw in lines) {
                        // Blank lines are skipped, and a line that fails to parse or is not an
                        // object is logged and dropped while the rest of the file is still read.
                        val line = raw.trim()
                        if (line.isEmpty()) continue
                        try {
                            val obj = JsonParser.parseString(line).asJsonObject
                            list.add(obj)
                        } catch (e: Throwable) {
                            Log.w(TAG, "skip bad line in ${logFile.name}: ${e.message}")
                        }
                    }
                }
            }
        }
        // text_events.json 已经是 JSON 数组 —— 直接合并
        val textEventsFile = File(rootDir, "text_events.json")
        if (textEventsFile.isFile) {
            try {
                // The file is parsed as a whole, so a parse error drops all of its events;
                // elements that are not objects are ignored.
                val arr = JsonParser.parseString(textEventsFile.readText()).asJsonArray
                for (e in arr) {
                    if (e.isJsonObject) list.add(e.asJsonObject)
                }
            } catch (e: Throwable) {
                Log.w(TAG, "skip bad text_events.json: ${e.message}")
            }
        }
        // step_revoked 撤销集合：(revoked_segment_id, revoked_timestamp_ms)
        val revokedSet = HashSet<Pair<Int, Long>>()
        for (obj in list) {
            // A marker lacking type, revoked_segment_id or revoked_timestamp_ms adds nothing to
            // the set.
            val type = obj.get("type")?.asString ?: continue
            if (type != "status_marker") continue
            val marker = obj.get("marker")?.asString ?: ""
            if (marker != "step_revoked") continue
            val segId = obj.get("revoked_segment_id")?.asInt ?: continue
            val tsMs = obj.get("revoked_timestamp_ms")?.asLong ?: continue
            // For example, a marker with revoked_segment_id 2 and revoked_timestamp_ms 1500
            // removes every event whose segment_id is 2 and timestamp_ms is 1500, duplicates
            // included.
            revokedSet.add(segId to tsMs)
        }
        // 过滤撤销事件 + 按 timestamp_ms 升序排
        val out = JsonArray()
        /**
         * step_revoked markers themselves are dropped even when the revoked set is empty.
         */
        for (obj in list.asSequence()
            .filterNot { obj ->
                if (obj.get("type")?.asString == "status_marker" &&
                    obj.get("marker")?.asString == "step_revoked"
                ) return@filterNot true
                // 与撤销集合同 segment_id + 同 timestamp_ms 的事件被丢弃
                if (revokedSet.isEmpty()) return@filterNot false
                // An event without segment_id or timestamp_ms cannot match a revoked pair, so it
                // is kept.
                val segId = obj.get("segment_id")?.takeUnless { it.isJsonNull }?.asInt ?: return@filterNot false
                val tsMs = obj.get("timestamp_ms")?.takeUnless { it.isJsonNull }?.asLong ?: return@filterNot false
                revokedSet.contains(segId to tsMs)
            }
            .sortedBy { it.get("timestamp_ms")?.takeUnless { it.isJsonNull }?.asLong ?: 0L }
        ) {
            // Events arrive sorted by timestamp_ms, with a missing value treated as 0 so it comes
            // first; sortedBy is stable, so equal timestamps keep the wal-then-text read order.
            out.add(obj)
        }
        return out
    }

    /** segment_N.log 文件名 → N（无法解析时为 0）。 */
    private fun File.parseSegmentId(): Int {
        // 名字格式：segment_1.log
        val name = nameWithoutExtension
        // For example, segment_12.log gives 12 and segment_a.log gives 0.
        return name.removePrefix("segment_").toIntOrNull() ?: 0
    }

    /**
     * Only regular files directly inside dir are copied; subdirectories are skipped, and each
     * entry name is prefix plus file name, such as frames/1.png.
     */
    private fun copyDirectory(zos: ZipOutputStream, dir: File, prefix: String) {
        if (!dir.isDirectory) return
        dir.listFiles()?.forEach { f ->
            if (!f.isFile) return@forEach
            zos.putNextEntry(ZipEntry("$prefix${f.name}"))
            // Closing the FileInputStream after copyTo leaves the zip stream open for the next
            // entry.
            FileInputStream(f).use { it.copyTo(zos) }
            zos.closeEntry()
        }
    }

    /**
     * Each text entry is encoded as UTF-8 and closed before the next putNextEntry.
     */
    private fun writeText(zos: ZipOutputStream, entry: String, text: String) {
        zos.putNextEntry(ZipEntry(entry))
        zos.write(text.toByteArray(Charsets.UTF_8))
        zos.closeEntry()
    }

    /**
     * 把大字符串按 [chunkSize] 切多行打印。
     */
    private fun logLong(msg: String, chunkSize: Int = 3500) {
        // With chunkSize 3500, an 8000-character message prints as [1] chars 0–3500, [2] 3500–7000
        // and [3] 7000–8000.
        if (msg.length <= chunkSize) {
            Log.i(TAG, msg)
            return
        }
        var i = 0
        var part = 1
        while (i < msg.length) {
            val end = (i + chunkSize).coerceAtMost(msg.length)
            Log.i(TAG, "[$part] ${msg.substring(i, end)}")
            i = end
            part++
        }
    }

    // ── 内部：组 meta.json ───────────────────────────────────────────────────

    private fun buildMeta(
        rootDir: File,
        events: JsonArray,
        deviceMeta: DeviceMeta
    ): RecordingMeta {
        // 从 meta.partial.json 拿 sessionId / 开始 / 更新时间
        val partial = parsePartial(rootDir)
        // A missing partial file or field falls back to an empty session id, a start of 0 and the
        // current time as the update time.
        val sessionId = partial?.get("session_id")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val startedAtMs = partial?.get("started_at_ms")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
        val updatedAtMs = partial?.get("updated_at_ms")?.takeUnless { it.isJsonNull }?.asLong
            ?: System.currentTimeMillis()
        // A negative span is clamped, so a start of 1000 with an update of 900 gives 0.
        val durationMs = (updatedAtMs - startedAtMs).coerceAtLeast(0)

        // segment 列表（从 events 推算：每个 segment_id 最早/最晚事件 timestamp）
        val sessionByKey = mutableMapOf<Int, MutableList<Long>>()
        // Maps each segment to the last session id seen among its events, falling back to the
        // partial's session id.
        val sessionByKey2 = mutableMapOf<Int, String>()
        for (i in 0 until events.size()) {
            // asJsonObject holds because collectEvents adds only objects to the array.
            val obj = events[i].asJsonObject
            val key = obj.get("segment_id")?.takeUnless { it.isJsonNull }?.asInt ?: 1
            val ts = obj.get("timestamp_ms")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
            val sid = obj.get("session_id")?.takeUnless { it.isJsonNull }?.asString ?: sessionId
            sessionByKey.getOrPut(key) { mutableListOf() }.add(ts)
            sessionByKey2[key] = sid
        }
        val orientation = orientationFromResolution(deviceMeta.cloudPhoneResolution)
        // mutableMapOf keeps insertion order, so segments are listed in the order their first
        // event appears in the time-sorted array.
        val segments = sessionByKey.map { (k, ts) ->
            RecordingSegment(
                segmentId = k,
                startedTs = ts.minOrNull() ?: startedAtMs,
                endedTs = ts.maxOrNull() ?: updatedAtMs,
                sessionId = sessionByKey2[k] ?: sessionId,
                orientation = orientation
            )
        }

        // 统计截图
        val frames = File(rootDir, "frames")
        // Counts regular files of any extension; a missing frames directory gives 0.
        val totalFrames = frames.listFiles { f -> f.isFile }?.size ?: 0
        val hasImages = totalFrames > 0
        // ocr/ 目录非空即视为有 OCR
        val ocrDir = File(rootDir, "ocr")
        // Any entry, a subdirectory included, counts as having OCR.
        val hasOcr = ocrDir.listFiles()?.isNotEmpty() == true
        // dataType：frames + ocr 都有为 triple，仅 ocr 为 event_ocr，其余为 event_only
        val dataType = when {
            hasImages && hasOcr -> "triple"
            !hasImages && hasOcr -> "event_ocr"
            else -> "event_only"
        }

        // The recording id falls back to 0 when null; the duration, frame count and event count
        // are the values computed above.
        return RecordingMeta(
            deviceMeta.recordingId ?: 0L,
            null,
            deviceMeta.cloudPhoneResolution,
            deviceMeta.apkVersion,
            deviceMeta.sdkVersion,
            deviceMeta.deviceModel,
            deviceMeta.viewSize,
            deviceMeta.ocrEngine,
            deviceMeta.ocrEngineVersion,
            durationMs,
            totalFrames,
            events.size(),
            0,
            0,
            false,
            segments,
            dataType,
            null
        )
    }

    /**
     * 由云机分辨率（"WIDTHxHEIGHT"）派生录制方向，写入 [RecordingSegment.orientation]。
     * 无法解析或宽高相等时返回 "unknown"。
     */
    private fun orientationFromResolution(resolution: String?): String {
        if (resolution.isNullOrBlank()) return "unknown"
        // Accepts x, X or * as separator: "1280x720" gives landscape, "720*1280" gives portrait,
        // and "1080x1080" or "1x2x3" give unknown.
        val parts = resolution.split('x', 'X', '*')
        if (parts.size != 2) return "unknown"
        val w = parts[0].trim().toIntOrNull() ?: return "unknown"
        val h = parts[1].trim().toIntOrNull() ?: return "unknown"
        return when {
            w > h -> "landscape"
            h > w -> "portrait"
            else -> "unknown"
        }
    }

    private fun parsePartial(rootDir: File): JsonObject? {
        val f = File(rootDir, "meta.partial.json")
        if (!f.isFile) return null
        // A read or parse failure is logged and yields null, and buildMeta then uses its
        // fallbacks.
        return try {
            JsonParser.parseString(f.readText(Charsets.UTF_8)).asJsonObject
        } catch (e: Throwable) {
            Log.w(TAG, "parsePartial failed: ${e.message}")
            null
        }
    }

    // ── 内部：组 evidence_manifest.json ───────────────────────────────────────

    /**
     * 构造 evidence_manifest.json：
     * ```
     * { "version": 1, "actions": [
     *   { "action_id": "...", "pre_frame_idx": 12, "pre_has_ocr": true,
     *     "post": [
     *       { "frame_idx": 13, ..., "has_ocr": false }
     *     ],
     *     "stable_frame_idx": 14, "frame_stability_diff": 0, "stabilized": true }
     * ] }
     * ```
     * - post / stable_frame_idx / frame_stability_diff / stabilized：来自 post_captures.json 中对应 action
     * - has_ocr：frame_idx 是否在 ocr/ 文件名集合内
     * - pre_has_ocr：pre_frame_idx 是否在 ocr/ 文件名集合内
     *
     * 没有 pre_frame_idx 也没有 post 的 action 同样写入 entry。
     */
    private fun buildEvidenceManifest(rootDir: File, events: JsonArray): JsonObject {
        // Keyed by action_id; each value may carry post, stable_frame_idx, frame_stability_diff
        // and stabilized.
        val postSidecar = parsePostCapturesSidecar(rootDir)
        // has_ocr 用：ocr/ 下文件名（去扩展名）= 帧序号集合
        val ocrFileIds = File(rootDir, "ocr").listFiles().orEmpty()
            .mapNotNull { it.nameWithoutExtension.toIntOrNull() }
            .toHashSet()
        // 收集 action_id → pre_frame_idx（取每个 action_id 首次出现的事件）
        val actionToPre = linkedMapOf<String, Int?>()
        for (i in 0 until events.size()) {
            val obj = events[i].asJsonObject
            val actionId = obj.get("action_id")?.takeUnless { it.isJsonNull }?.asString ?: continue
            // The first event for an action wins, even when its pre_frame_idx is null and a later
            // event has one.
            if (actionId !in actionToPre) {
                actionToPre[actionId] = obj.get("pre_frame_idx")?.takeUnless { it.isJsonNull }?.asInt
            }
        }
        // 只在 post_captures.json 出现的 action 也补上
        if (postSidecar != null) {
            for (actionId in postSidecar.keySet()) {
                if (actionId !in actionToPre) actionToPre[actionId] = null
            }
        }
        val actions = JsonArray()
        for ((actionId, preFrameIdx) in actionToPre) {
            val entry = JsonObject().apply {
                addProperty("action_id", actionId)
                // When no pre frame is known, pre_frame_idx and pre_has_ocr are left out rather
                // than written as null.
                if (preFrameIdx != null) {
                    addProperty("pre_frame_idx", preFrameIdx)
                    addProperty("pre_has_ocr", preFrameIdx in ocrFileIds)
                }
            }
            val actionSidecar = postSidecar?.getAsJsonObject(actionId)
            val postArr = JsonArray()
            actionSidecar?.getAsJsonArray("post")?.forEach { el ->
                val frameObj = el.asJsonObject.deepCopy()
                val frameIdx = frameObj.get("frame_idx")?.takeUnless { it.isJsonNull }?.asInt
                // For example, frame_idx 13 with ocr/13.json present gives true, while a frame
                // without frame_idx gives false.
                frameObj.addProperty("has_ocr", frameIdx != null && frameIdx in ocrFileIds)
                postArr.add(frameObj)
            }
            // post is always written, as an empty array when the sidecar has no entry for the
            // action.
            entry.add("post", postArr)
            // These values are copied unchanged and only when present and not null.
            actionSidecar?.get("stable_frame_idx")?.takeIf { !it.isJsonNull }?.let { entry.add("stable_frame_idx", it) }
            actionSidecar?.get("frame_stability_diff")?.takeIf { !it.isJsonNull }?.let { entry.add("frame_stability_diff", it) }
            // stabilized is always written, defaulting to false when the sidecar or the field is
            // absent.
            entry.addProperty("stabilized", actionSidecar?.get("stabilized")?.takeUnless { it.isJsonNull }?.asBoolean ?: false)
            actions.add(entry)
        }
        return JsonObject().apply {
            addProperty("version", 1)
            add("actions", actions)
        }
    }

    /** 读 `<rootDir>/post_captures.json`；缺失或解析失败返回 null。 */
    private fun parsePostCapturesSidecar(rootDir: File): JsonObject? {
        val file = File(rootDir, "post_captures.json")
        if (!file.isFile) return null
        // A bad sidecar is logged and yields null, and the manifest is then built from the events
        // alone.
        return try {
            JsonParser.parseString(file.readText(Charsets.UTF_8)).asJsonObject
        } catch (e: Throwable) {
            Log.w(TAG, "skip bad post_captures.json: ${e.message}")
            null
        }
    }

}
