/*
 * Loads model usage records for the chosen number of days. read starts from the first page and
 * older continues from the current page's nextCursor. A lock and an epoch counter let only one
 * load run at a time. selectDays, deactivate and each load bump the epoch, and publish ignores
 * results whose generation is stale or that arrive while inactive or not current. activate must be
 * called before any load runs.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 模型用量记录：按所选天数读取当前会话的调用记录，older() 按游标翻到更早的一页。
 * 同一时间只跑一个请求；停用或换页后迟到的结果被丢弃。
 */
class RuntimeModelUsageModel(
    private val api: RuntimeModelUsageApi,
    private val current: () -> Boolean,
) {
    private val mutable = MutableStateFlow(RuntimeUsageSnapshot())
    val state: StateFlow<RuntimeUsageSnapshot> = mutable.asStateFlow()
    private val lock = Any()
    private var active = false
    private var epoch = 0L

    fun activate() = synchronized(lock) { active = true }

    fun deactivate() = synchronized(lock) {
        active = false
        epoch += 1
        // Only busy is reset, so the last loaded page stays visible after deactivation.
        mutable.value = mutable.value.copy(busy = false)
    }

    fun selectDays(days: Int) = synchronized(lock) {
        // Days outside 1 to 31 fail the protocol condition. A valid choice resets the snapshot,
        // which drops any page and cursor from the old range.
        protocol(days in 1..31)
        epoch += 1
        mutable.value = RuntimeUsageSnapshot(days = days)
    }

    suspend fun read() = load(null)

    suspend fun older() {
        // Without a loaded page that has a nextCursor, older returns without loading anything.
        load(mutable.value.page?.nextCursor ?: return)
    }

    private suspend fun load(cursor: RuntimeUsageCursor?) {
        val (generation, days) = synchronized(lock) {
            // A load already in flight blocks the next one, so tapping older twice sends only one
            // request.
            if (!active || !current() || mutable.value.busy) return
            epoch += 1
            mutable.value = mutable.value.copy(busy = true, error = null)
            // The days value is captured under the lock, so a later selectDays bumps the epoch and
            // makes this load's result stale rather than mixing ranges.
            epoch to mutable.value.days
        }
        try {
            val session = api.currentSession()
            if (session == null) {
                // A missing session clears the page as well as showing the no-records message.
                publish(generation) { it.copy(busy = false, page = null, error = "还没有对话，暂无使用记录。") }
                return
            }
            val query = RuntimeUsageRequest(days, cursor = cursor)
            // The page is passed to correlate with the exact query sent before it is published.
            val page = api.modelUsage(session, query).also { it.correlate(query) }
            publish(generation) { it.copy(busy = false, page = page) }
        } catch (cancellation: CancellationException) {
            // Busy is cleared only for the current generation, and the cancellation is rethrown.
            publish(generation) { it.copy(busy = false) }
            throw cancellation
        } catch (_: Exception) {
            publish(generation) { it.copy(busy = false, error = "使用记录暂时读取失败，请稍后再试。") }
        }
    }

    private fun publish(generation: Long, change: (RuntimeUsageSnapshot) -> RuntimeUsageSnapshot) = synchronized(lock) {
        if (active && generation == epoch && current()) mutable.value = change(mutable.value)
    }
}
