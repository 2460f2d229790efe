/*
 * Holds one workflow as the server returns it, mapped from JSON by Gson. Missing fields fall back
 * to zero, empty or null. The same ID can arrive under several key spellings, so computed
 * properties merge those duplicates and read the visibility string to classify the workflow.
 */
package cn.elnonia.app.workshop.workflow

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so the class can be built with no arguments; the
 * numeric ID fields default to 0L, which the max-based getters below effectively treat as absent.
 */
data class WorkflowItem(
    @SerializedName("workflow_id") val _workflowId: Long = 0L,
    @SerializedName("id") val _id: Long = 0L,
    @SerializedName("workflowId") val _workflowIdCamel: Long = 0L,
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("last_run_at") val lastRunAt: String? = null,
    @SerializedName("run_count") val runCount: Int = 0,
    @SerializedName("success_rate") val successRate: Float = 0f,
    @SerializedName("step_count") val stepCount: Int = 0,
    @SerializedName("status") val status: String? = null,
    @SerializedName("recordingId") val _recordingIdCamel: Long = 0L,
    @SerializedName("recording_id") val _recordingId: Long = 0L,
    @SerializedName("visibility") val visibility: String? = null,
    @SerializedName("gamePkg") val gamePkg: String? = null,
    @SerializedName("cabinConfigId") val cabinConfigId: Long? = null,
    @SerializedName("cabinModel") val cabinModel: String? = null,
    @SerializedName("cabinIconUrl") val cabinIconUrl: String? = null,
    @SerializedName("coverImageUrl") val coverImageUrl: String? = null,
    @SerializedName("heat") val heat: Int = 0,
    @SerializedName("estimatedMinutes") val estimatedMinutes: Int? = null
) {
    // 服务端可能用不同字段名返回 ID，取其中有效（最大）的一个
    val workflowId: Long get() = maxOf(_workflowId, _id, _workflowIdCamel)
    /**
     * Takes the larger of the two recording ID keys, e.g. recordingId 0 and recording_id 57 give
     * 57; with neither key present both stay 0L and so does the result.
     */
    val recordingId: Long get() = maxOf(_recordingIdCamel, _recordingId)

    /** 是否是订阅工作流 */
    val isSubscription: Boolean get() = visibility == "subscription"

    /** 是否是社区工作流（非个人创建） */
    val isCommunity: Boolean get() = visibility in listOf("preset", "account_shared", "user_shared", "subscription")

    /** 是否是官方制作 */
    val isOfficial: Boolean get() = visibility == "preset" || isSubscription
}
