/*
 * Keeps the diagnostic snapshot in a StateFlow guarded by a lock and an epoch counter. select,
 * deactivate and every check start bump the epoch, and publish writes a result only if its
 * captured generation still equals the epoch while active and current() holds. check does nothing
 * until activate has been called. The network calls run outside the lock, so a slow diagnose does
 * not hold up select or deactivate, and any result that arrives after those calls is dropped.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 云机连接诊断：select() 选定要检查的云机（最多 32 台），check() 通过当前会话请求诊断结果。
 * 同一时间只跑一次检查；停用后迟到的结果被丢弃。
 */
class RuntimeDiagnosticsModel(
    private val api: RuntimeDiagnosticsApi,
    private val current: () -> Boolean,
) {
    private val mutable = MutableStateFlow(RuntimeDiagnosticSnapshot())
    val state: StateFlow<RuntimeDiagnosticSnapshot> = mutable.asStateFlow()
    private val lock = Any()
    private var active = false
    /**
     * A check whose captured generation no longer matches this value discards its result instead
     * of overwriting newer state.
     */
    private var epoch = 0L

    fun activate() = synchronized(lock) { active = true }

    fun deactivate() = synchronized(lock) {
        active = false
        epoch += 1
        // Only busy is cleared, so the targets and the last page stay visible after deactivation.
        mutable.value = mutable.value.copy(busy = false)
    }

    fun select(targets: List<RuntimeCreateTarget>) = synchronized(lock) {
        // The condition passed to protocol needs 1 to 32 targets with no repeated equipment.
        // Selecting replaces the whole snapshot, which drops the earlier page and error.
        protocol(targets.size in 1..32 && targets.map { it.equipment }.distinct().size == targets.size)
        epoch += 1
        mutable.value = RuntimeDiagnosticSnapshot(targets = targets.toList())
    }

    suspend fun check() {
        val (generation, targets) = synchronized(lock) {
            val snapshot = mutable.value
            // Returns silently when inactive, not current, already busy or without targets. The
            // busy flag is what keeps checks to one at a time.
            if (!active || !current() || snapshot.busy || snapshot.targets.isEmpty()) return
            epoch += 1
            mutable.value = snapshot.copy(busy = true, error = null)
            // The epoch is read after the increment, so this check's generation is the value that
            // publish must still see.
            epoch to snapshot.targets
        }
        try {
            val session = api.currentSession()
            if (session == null) {
                publish(generation) { it.copy(busy = false, error = "还没有开始对话，发一条消息后再检查连接。") }
                return
            }
            val page = api.diagnose(session, targets.map { it.equipment })
            publish(generation) { it.copy(busy = false, page = page) }
        } catch (cancellation: CancellationException) {
            publish(generation) { it.copy(busy = false) }
            throw cancellation
        } catch (_: Exception) {
            // Any other failure becomes a fixed user-facing message, and the exception detail is
            // not shown.
            publish(generation) { it.copy(busy = false, error = "连接检查暂时失败，请稍后再试。") }
        }
    }

    private fun publish(generation: Long, change: (RuntimeDiagnosticSnapshot) -> RuntimeDiagnosticSnapshot) = synchronized(lock) {
        // All three conditions are needed. If any fails, for example after deactivate or a newer
        // select, the change is skipped entirely.
        if (active && generation == epoch && current()) mutable.value = change(mutable.value)
    }
}
