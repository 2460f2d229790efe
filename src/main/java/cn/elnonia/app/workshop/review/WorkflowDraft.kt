/*
 * Carries a workflow draft as read through Gson, holding its recording and workflow ids, version,
 * statuses, steps and parameter schema, plus a derived workflow id.
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

data class WorkflowDraft(
    @SerializedName("event") val event: String? = null,
    @SerializedName("recording_id") val recordingId: Long = 0L,
    @SerializedName("workflow_id") val _workflowId: Long? = null,
    @SerializedName("version") val version: Int = 0,
    @SerializedName("status") val status: String = "",
    @SerializedName("naming_status") val namingStatus: String = "",
    @SerializedName("game_id") val gameId: String? = null,
    @SerializedName("steps") val steps: List<StepDraft> = emptyList(),
    @SerializedName("params_schema") val paramsSchema: List<ParamSchema> = emptyList(),
) {
    /**
     * Falls back to the recording id when workflow_id is absent. For example, a missing
     * workflow_id with recording_id 42 gives 42, while recording_id 0 gives null.
     */
    val workflowId: Long? get() = _workflowId ?: (if (recordingId > 0) recordingId else null)
}
