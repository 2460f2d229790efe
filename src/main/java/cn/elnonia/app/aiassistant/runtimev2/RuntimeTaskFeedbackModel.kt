/*
 * Keeps one task's feedback as a StateFlow snapshot, reading and saving it through the API one
 * request at a time. Every read or send takes a generation number under the lock. Its result is
 * published only if that number still matches the epoch and the model is active and current. Each
 * saved request is parked as pending, so confirm can resend the same request with the same uuid
 * after an unconfirmed outcome.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RuntimeTaskFeedbackModel(
    private val api: RuntimeFeedbackApi,
    private val session: String,
    private val run: String,
    private val task: String,
    private val current: () -> Boolean,
    private val uuid: () -> String = { UUID.randomUUID().toString() }
) {
    private val mutable = MutableStateFlow(RuntimeFeedbackSnapshot())
    val state: StateFlow<RuntimeFeedbackSnapshot> = mutable.asStateFlow()
    private val lock = Any()
    private var active = false
    // It is bumped by each read, send and deactivate. A stale generation makes publish drop a late
    // result.
    private var epoch = 0L
    // Blocks overlapping reads and sends. It is cleared only by finish.
    private var inFlight = false

    init {
        // Each id goes through runtimeId at construction.
        runtimeId(session)
        runtimeId(run)
        runtimeId(task)
    }

    fun activate() = synchronized(lock) { active = true }

    fun deactivate() = synchronized(lock) {
        active = false
        // Any response still in flight now fails the generation check and cannot refill the
        // cleared snapshot.
        epoch += 1
        mutable.value = RuntimeFeedbackSnapshot()
    }

    suspend fun read() {
        val generation = synchronized(lock) {
            if (!active || !current() || inFlight) return
            inFlight = true
            epoch += 1
            mutable.value = mutable.value.copy(busy = true, error = null, notice = null)
            epoch
        }
        try {
            val saved = api.getFeedback(session, run)
            // The fetched feedback must belong to this model's task.
            protocol(saved.taskId == task)
            publish(generation) { it.copy(busy = false, saved = saved) }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            publish(generation) { it.copy(busy = false, saved = null, error = "反馈暂不可用，请重新读取") }
        } finally {
            finish()
        }
    }

    suspend fun submit(type: String?, reason: String?) {
        val request = synchronized(lock) {
            val saved = mutable.value.saved
            if (!active || !current() || inFlight || mutable.value.pending != null ||
                saved == null || saved.version >= 100
            ) return
            // If building the request throws, only an error is shown and pending stays null.
            val prepared = runCatching { RuntimeFeedbackRequest(uuid(), saved.version, type, reason) }
                .getOrElse {
                    mutable.value = mutable.value.copy(
                        error = "请使用 200 字以内的单行原因"
                    )
                    return
                }
            // Stored before sending, so a failed send leaves it available for confirm.
            mutable.value = mutable.value.copy(pending = prepared)
            prepared
        }
        send(request)
    }

    suspend fun confirm() {
        // Read outside the lock. send re-checks it by equality under the lock.
        val request = state.value.pending ?: return
        send(request)
    }

    private suspend fun send(request: RuntimeFeedbackRequest) {
        val generation = synchronized(lock) {
            if (!active || !current() || inFlight || mutable.value.pending != request) return
            inFlight = true
            epoch += 1
            mutable.value = mutable.value.copy(busy = true, error = null, notice = null)
            epoch
        }
        try {
            val accepted = api.setFeedback(session, run, task, request)
            accepted.correlate(task, request)
            publish(generation) {
                // A fresh snapshot drops pending and error. Example: accepted version 3 with
                // current version 4 yields the updated-elsewhere notice.
                RuntimeFeedbackSnapshot(
                    saved = accepted.current,
                    notice = if (accepted.current.version > accepted.acceptedVersion) {
                        "原反馈已确认；当前反馈已在其他操作中更新"
                    } else {
                        "反馈已保存"
                    }
                )
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (rejected: Exception) {
            publish(generation) {
                // A 409 leaves saved null, which blocks submit until read runs again.
                if (rejected is RuntimeRequestRejected && rejected.status == 409) {
                    RuntimeFeedbackSnapshot(
                        error = "反馈已更新，请重新读取当前反馈"
                    )
                } else {
                    // Other failures keep pending, so confirm can retry the identical request.
                    it.copy(
                        busy = false,
                        error = "保存结果尚未确认，请确认原反馈"
                    )
                }
            }
        } finally {
            finish()
        }
    }

    private fun publish(
        generation: Long,
        transform: (RuntimeFeedbackSnapshot) -> RuntimeFeedbackSnapshot
    ) = synchronized(lock) {
        if (active && current() && epoch == generation) {
            mutable.value = transform(mutable.value)
        }
    }

    // This runs even when publish skipped, so busy is cleared anyway while the model is active.
    private fun finish() = synchronized(lock) {
        inFlight = false
        if (active && mutable.value.busy) mutable.value = mutable.value.copy(busy = false)
    }
}
