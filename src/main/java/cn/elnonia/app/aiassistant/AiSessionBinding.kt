package cn.elnonia.app.aiassistant

/**
 * 单条会话绑定：一个 [sessionId] 当前绑定的 userId/equipmentId。
 * 不暴露给上层。
 */
internal data class AiSessionBinding(
    val sessionId: String,
    val userId: String,
    val equipmentId: String
)
