/*
 * Finds recording directories in the app cache that have no `_finalized` marker and returns a
 * snapshot of each, newest first. scan walks the cache's direct children and tries parseMeta on
 * meta.partial.json. When that yields null, it falls back to minimalFromName, and both paths fill
 * frameCount through countFrames. markFinalized creates the marker that makes later scans skip a
 * directory, and discard deletes the directory outright.
 */
package cn.elnonia.app.workshop.recording

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mars.xlog.Log
import java.io.File

/**
 * 扫描 cache 目录里的"未完结"录制.
 *
 * cacheDir 下以 `recording_` 开头、且没有 `_finalized` 标记文件的目录视为未完结.
 * 优先读取 meta.partial.json, 读不到时从目录名推断.
 */
object UnfinishedRecordingScanner {

    private const val TAG = "UnfinishedScanner"

    /**
     * 返回所有未完结录制, 按最后落盘时间倒序.
     */
    fun scan(context: Context): List<Unfinished> {
        val cacheDir = context.cacheDir
        // listFiles gives null when the cache directory cannot be listed, so the scan returns an
        // empty list instead of failing.
        val children = cacheDir.listFiles() ?: return emptyList()
        val out = mutableListOf<Unfinished>()

        for (child in children) {
            if (!child.isDirectory) continue
            if (!child.name.startsWith("recording_")) continue
            val finalizedSentinel = File(child, "_finalized")
            if (finalizedSentinel.exists()) continue  // 已正常完结

            val sessionMeta = parseMeta(child)
            // parseMeta returns null both for a missing meta file and for one that fails to parse,
            // so either case falls back to the directory name.
            val item = sessionMeta ?: minimalFromName(child)
            out += item
        }

        Log.i(TAG, "scan found ${out.size} unfinished recordings")
        // Fallback entries use the directory's lastModified time, and a meta file without
        // updated_at_ms gives 0, which sorts last.
        return out.sortedByDescending { it.updatedAtMs } // 新在前
    }

    /** 删除整个录制目录. */
    fun discard(dir: File): Boolean = try {
        // deleteRecursively returns false if any entry could not be removed, and files deleted
        // before that point stay deleted.
        dir.deleteRecursively()
    } catch (t: Throwable) {
        Log.w(TAG, "discard failed: ${t.message}")
        false
    }

    /**
     * 在录制目录里创建 `_finalized` 标记, 之后 scan 不再返回该录制.
     */
    fun markFinalized(dir: File): Boolean = try {
        // createNewFile returns false when the marker already exists, so a repeat call reports
        // false although the directory stays finalized.
        File(dir, "_finalized").createNewFile()
    } catch (t: Throwable) {
        Log.w(TAG, "markFinalized failed: ${t.message}")
        false
    }

    // ---------- internals ----------

    private fun parseMeta(rootDir: File): Unfinished? {
        val metaFile = File(rootDir, "meta.partial.json")
        if (!metaFile.exists()) return null
        return try {
            // asJsonObject throws when the top-level JSON is not an object, and the catch below
            // turns that into null.
            val json = JsonParser.parseString(metaFile.readText(Charsets.UTF_8)).asJsonObject
            Unfinished(
                sessionId = json.stringOrEmpty("session_id"),
                rootDir = rootDir,
                startedAtMs = json.longOrZero("started_at_ms"),
                updatedAtMs = json.longOrZero("updated_at_ms"),
                eventCount = json.intOrZero("event_count"),
                frameCount = countFrames(rootDir),
            )
        } catch (t: Throwable) {
            Log.w(TAG, "parse meta failed for ${rootDir.name}: ${t.message}")
            null
        }
    }

    /** meta 文件丢失或损坏 — 用目录名 (recording_<sid>_<ts>) 猜 sessionId 和起始时间. */
    private fun minimalFromName(rootDir: File): Unfinished {
        val stripped = rootDir.name.removePrefix("recording_")
        val sep = stripped.lastIndexOf('_')
        // For "recording_abc_x_1700", stripped is "abc_x_1700", sessionId becomes "abc_x" and
        // startedAtMs becomes 1700. With no underscore, the whole string is the id and the start
        // time is 0.
        val sessionId = if (sep > 0) stripped.substring(0, sep) else stripped
        // A tail that is not a number gives 0 through toLongOrNull.
        val startedAtMs = if (sep > 0) stripped.substring(sep + 1).toLongOrNull() ?: 0L else 0L
        return Unfinished(
            sessionId = sessionId,
            rootDir = rootDir,
            startedAtMs = startedAtMs,
            updatedAtMs = rootDir.lastModified(),
            eventCount = 0,
            frameCount = countFrames(rootDir),
        )
    }

    private fun countFrames(rootDir: File): Int {
        val framesDir = File(rootDir, "frames")
        // Counts only direct entries ending in lowercase .jpg or .png, and gives 0 when the frames
        // directory is absent.
        return framesDir.listFiles { f -> f.name.endsWith(".jpg") || f.name.endsWith(".png") }
            ?.size ?: 0
    }

    /**
     * An absent key or a JSON null yields the default, but a value of the wrong type makes
     * asString, asLong or asInt throw, which parseMeta catches.
     */
    private fun JsonObject.stringOrEmpty(key: String): String =
        get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.longOrZero(key: String): Long =
        get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0L

    private fun JsonObject.intOrZero(key: String): Int =
        get(key)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    /** 一条未完结录制的快照. */
    data class Unfinished(
        /** 录制 sessionId. */
        val sessionId: String,
        /** 录制目录 (cacheDir/recording_<sid>_<ts>/). */
        val rootDir: File,
        /** 录制起始时间 (ms). */
        val startedAtMs: Long,
        /** 录制最后落盘时间 (ms). */
        val updatedAtMs: Long,
        /** 当前捕获的事件数. */
        val eventCount: Int,
        /** 当前截图数. */
        val frameCount: Int,
    ) {
        /**
         * This is negative when updatedAtMs lies in the future, and equals the current time when
         * updatedAtMs is 0.
         */
        val approxAgeMs: Long get() = System.currentTimeMillis() - updatedAtMs
    }
}
