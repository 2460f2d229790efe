/*
 * Keeps a persisted map from padCode to its last touch time, stored as one JSON string in MMKV.
 * touch reads the map through snapshot, stamps the entry with the current time and rewrites the
 * whole map. snapshot treats blank or unreadable storage as empty.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import cn.elnonia.app.helper.VMOSMMKV
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 记录用户最近接触过的实例。
 *
 * 存储：MMKV 的 `Default.aiRecentInstanceInteract`，JSON 序列化的 `Map<padCode, Long>`。
 *  - `padCode` 即云手机的设备ID
 *  - value 为最近一次接触时间戳（毫秒）
 */
object AiRecentInstanceInteract {

    private const val TAG = "AiRecentInteract"

    private val gson = Gson()
    private val mapType: Type = object : TypeToken<Map<String, Long>>() {}.type

    /** 在"刚刚使用"的实例上打点。 */
    fun touch(padCode: String) {
        val now = System.currentTimeMillis()
        val current = snapshot().toMutableMap()
        current[padCode] = now
        // 简单的 LRU：最多保留最近 200 台，避免 MMKV 无限增长
        val trimmed = if (current.size > 200) {
            current.entries
                .sortedByDescending { it.value }
                .take(200)
                .associate { it.key to it.value }
        } else {
            current
        }
        VMOSMMKV.Default.aiRecentInstanceInteract = gson.toJson(trimmed)
    }

    /** 当前快照：Map[padCode, lastInteractMs]，解析失败时返回空表。 */
    fun snapshot(): Map<String, Long> {
        val raw = VMOSMMKV.Default.aiRecentInstanceInteract
        if (raw.isBlank()) return emptyMap()
        return runCatching {
            gson.fromJson<Map<String, Long>>(raw, mapType) ?: emptyMap()
        }.getOrElse { e ->
            Log.w(TAG, "JSON 解析失败，重置：${e.message}")
            // Corrupt data is cleared, so later reads start from an empty map instead of failing
            // again.
            VMOSMMKV.Default.aiRecentInstanceInteract = ""
            emptyMap()
        }
    }
}
