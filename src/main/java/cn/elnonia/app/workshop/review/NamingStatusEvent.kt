package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

/**
 * 流程标题生成状态事件
 *
 * 状态：pending / assembling / in_progress（带 progress）/ completed / failed / cancelled。
 */
data class NamingStatusEvent(
    /** 事件类型，可能缺省 */
    @SerializedName("event") val event: String? = null,
    @SerializedName("recording_id") val recordingId: Long,
    @SerializedName("workflow_id") val workflowId: Long?,
    /** 命名状态 pending / assembling / in_progress / completed / failed / cancelled */
    @SerializedName("status") val status: String,
    /** 生成进度，可能缺省 */
    @SerializedName("progress") val progress: Float? = null,
    /** 可选服务端提示 */
    @SerializedName("message") val message: String? = null,
) {
    /**
     * A status must equal one of these lowercase strings exactly. Any other value matches none of
     * them.
     */
    companion object {
        const val STATUS_PENDING = "pending"
        /** 段落生成中 */
        const val STATUS_ASSEMBLING = "assembling"
        /** 生成中（带 progress） */
        const val STATUS_IN_PROGRESS = "in_progress"
        const val STATUS_COMPLETED = "completed"
        const val STATUS_FAILED = "failed"
        /** 命名任务作废 */
        const val STATUS_CANCELLED = "cancelled"
    }
}
