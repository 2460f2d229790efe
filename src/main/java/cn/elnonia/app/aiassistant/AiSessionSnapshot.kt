package cn.elnonia.app.aiassistant

/** 会话绑定的设备快照。 */
data class AiSessionSnapshot(
    val sessionId: String,
    val equipmentId: String
)
