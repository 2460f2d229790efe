/*
 * Keeps one process-wide copy of the user's device groups and matches device or group hints
 * against it. getDevices checks freshness without the lock, then checks again under the Mutex, so
 * callers queued behind a fetch reuse its result unless force is set. match only reads the stored
 * copy and never fetches, so it yields NoHint until a fetch succeeds.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import cn.elnonia.app.service.ServiceManager
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AiDeviceCache {
    private const val TAG = "AiDeviceCache"
    private const val TTL_MS = 5 * 60 * 1000L // 5 分钟

    @Volatile private var cached: List<CVMGroup>? = null
    @Volatile private var lastFetchTime = 0L
    private val mutex = Mutex()

    /** 获取设备列表（带缓存，TTL 5 分钟，force=true 强制刷新） */
    suspend fun getDevices(force: Boolean = false): List<CVMGroup> {
        // 加锁前先查一次缓存，命中则直接返回
        val fresh = System.currentTimeMillis() - lastFetchTime <= TTL_MS
        val snapshot = cached
        if (!force && fresh && snapshot != null) {
            return snapshot
        }
        mutex.withLock {
            val now = System.currentTimeMillis()
            val current = cached
            // Callers that waited while another caller fetched find the fresh list here instead of
            // fetching again.
            if (!force && now - lastFetchTime <= TTL_MS && current != null) {
                return current
            }
            return try {
                val resp = ServiceManager.retrofit.userCVMGroupList("-1", true)
                val groups = resp.data ?: mutableListOf()
                cached = groups
                lastFetchTime = System.currentTimeMillis()
                groups
            } catch (t: Throwable) {
                Log.w(TAG, "拉取设备列表失败: ${t.message}")
                cached ?: emptyList()
            }
        }
    }

    /**
     * Zeroing lastFetchTime also fails the TTL check, and match returns NoHint until the next
     * fetch.
     */
    fun invalidate() { cached = null; lastFetchTime = 0L }

    /** 在缓存中做设备名 / 分组匹配（同步返回） */
    fun match(deviceHint: String?, groupHint: String?): MatchResult {
        val groups = cached ?: return MatchResult.NoHint
        // A group hint wins and deviceHint is ignored; the first group in list order whose name
        // contains it is used.
        if (!groupHint.isNullOrBlank()) {
            val group = groups.firstOrNull {
                it.groupName?.contains(groupHint, ignoreCase = true) == true
            }
            return if (group != null) MatchResult.GroupMatch(group.groupName ?: groupHint, group.userPads.toList())
            else MatchResult.NotFound(groupHint)
        }
        if (!deviceHint.isNullOrBlank()) {
            val allPads = groups.flatMap { it.userPads }
            // 精确匹配优先
            val exact = allPads.firstOrNull { it.padName?.equals(deviceHint, ignoreCase = true) == true }
            if (exact != null) return MatchResult.ExactDevice(exact)
            // Substring fallback: hint "pad" against "pad1" and "pad2" gives MultipleDevices,
            // while a single hit counts as ExactDevice.
            val fuzzy = allPads.filter { it.padName?.contains(deviceHint, ignoreCase = true) == true }
            return when {
                fuzzy.isEmpty() -> MatchResult.NotFound(deviceHint)
                fuzzy.size == 1 -> MatchResult.ExactDevice(fuzzy.first())
                else -> MatchResult.MultipleDevices(fuzzy)
            }
        }
        return MatchResult.NoHint
    }

    sealed class MatchResult {
        object NoHint : MatchResult()
        data class NotFound(val rawHint: String) : MatchResult()
        data class ExactDevice(val device: CloudVM) : MatchResult()
        data class MultipleDevices(val devices: List<CloudVM>) : MatchResult()
        data class GroupMatch(val groupName: String, val devices: List<CloudVM>) : MatchResult()
    }
}
