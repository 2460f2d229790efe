/*
 * Models one workflow that a matching step returned, read by Gson from snake_case JSON keys.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.annotations.SerializedName

/**
 * Only workflowId and name must be given when built in code; the other fields default to 0.0 or
 * null.
 */
data class MatchedWorkflow(
    /** 匹配到的工作流 ID */
    @SerializedName("workflow_id") val workflowId: Long,
    /** 匹配到的工作流名称 */
    @SerializedName("name") val name: String,
    /** 匹配置信度 */
    @SerializedName("confidence") val confidence: Double = 0.0,
    /** 该工作流绑定的游戏包名 */
    @SerializedName("game_pkg") val gamePkg: String? = null,
    /** 工作流描述 */
    @SerializedName("description") val description: String? = null
)
