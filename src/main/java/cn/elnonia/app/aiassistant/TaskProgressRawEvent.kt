/*
 * Converts a loosely shaped progress record, whose fields are all optional and keyed by the
 * snake_case names Gson reads, into one of four typed TaskProgressEvent variants chosen by the
 * event string. A missing task id or an unrecognised event name yields null, so callers treat null
 * as a record to skip.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.annotations.SerializedName

/** 任务进度原始事件形状，所有字段均可缺省，由 toEvent() 转为类型化事件。*/
data class TaskProgressRawEvent(
    @SerializedName("event") val event: String?,
    @SerializedName("task_id") val taskId: Long?,
    @SerializedName("dispatch_status") val dispatchStatus: String?,
    @SerializedName("started_at") val startedAt: Long?,
    @SerializedName("step_idx") val stepIdx: Int?,
    @SerializedName("step_name") val stepName: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("elapsed_ms") val elapsedMs: Long?,
    @SerializedName("current_step") val currentStep: Int?,
    @SerializedName("total_steps") val totalSteps: Int?,
    @SerializedName("error") val error: String?,
    @SerializedName("final_status") val finalStatus: String?,
    @SerializedName("successful_steps") val successfulSteps: Int?,
    @SerializedName("reason") val reason: String?,
    @SerializedName("timestamp_ms") val timestampMs: Long?
) {
    /**
     * Required strings fall back to an empty string and stepIdx falls back to 0, while optional
     * fields pass through as null; for example, {event: "step_result", task_id: 7} becomes a
     * StepResult with taskId 7, stepIdx 0 and an empty status.
     */
    fun toEvent(): TaskProgressEvent? {
        // This check runs before the event name is read, so even a known event without task_id is
        // dropped.
        val id = taskId ?: return null
        return when (event) {
            "task_running" -> TaskProgressEvent.TaskRunning(
                taskId = id,
                dispatchStatus = dispatchStatus ?: "",
                startedAt = startedAt
            )
            "step_result" -> TaskProgressEvent.StepResult(
                taskId = id,
                stepIdx = stepIdx ?: 0,
                stepName = stepName,
                status = status ?: "",
                elapsedMs = elapsedMs,
                currentStep = currentStep,
                totalSteps = totalSteps,
                error = error
            )
            "task_final" -> TaskProgressEvent.TaskFinal(
                taskId = id,
                finalStatus = finalStatus ?: "",
                dispatchStatus = dispatchStatus,
                successfulSteps = successfulSteps,
                totalSteps = totalSteps,
                elapsedMs = elapsedMs,
                reason = reason
            )
            "task_dispatch_unknown" -> TaskProgressEvent.DispatchUnknown(
                taskId = id,
                reason = reason
            )
            else -> null // 未识别的事件类型 → 忽略
        }
    }
}
