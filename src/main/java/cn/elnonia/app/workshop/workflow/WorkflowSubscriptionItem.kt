/*
 * Models one subscription entry read by Gson and converts it to a WorkflowItem. It accepts both
 * camelCase and snake_case spellings of the preset id and the creation time, and prefers the
 * camelCase time.
 */
package cn.elnonia.app.workshop.workflow

import com.google.gson.annotations.SerializedName

/** 订阅列表条目；预设任务 id 与创建时间同时兼容驼峰与下划线字段。 */
data class WorkflowSubscriptionItem(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("presetWorkflowId") val presetWorkflowId: Long = 0L,
    @SerializedName("preset_workflow_id") val presetWorkflowIdSnake: Long = 0L,
    @SerializedName("name") val name: String? = null,
    @SerializedName("alias") val alias: String? = null,
    @SerializedName("params") val params: String? = null,
    @SerializedName("available") val available: Boolean = true,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("created_at") val createdAtSnake: String? = null,
    @SerializedName("gamePkg") val gamePkg: String? = null,
    @SerializedName("heat") val heat: Int = 0
) {
    /**
     * Takes the larger of the two id spellings, so a field left at 0 gives way to the other:
     * presetWorkflowId 0 with preset_workflow_id 42 yields 42.
     */
    val workflowId: Long
        get() = maxOf(presetWorkflowId, presetWorkflowIdSnake)

    /** 转换为 WorkflowItem；名称依次取 alias、name，均为空时用默认名 */
    fun toWorkflowItem(): WorkflowItem = WorkflowItem(
        _workflowId = workflowId,
        name = alias?.takeIf { it.isNotBlank() } ?: name?.takeIf { it.isNotBlank() } ?: "未命名任务",
        createdAt = createdAt ?: createdAtSnake,
        visibility = "subscription",
        gamePkg = gamePkg,
        heat = heat
    )
}
