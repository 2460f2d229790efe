package cn.elnonia.app.aiassistant

/** 本地保存的一段 AI 对话：按 id 去重，按 updatedAt 倒序展示。 */
data class ChatHistorySession(
    val id: String = "",
    val title: String = "",
    val updatedAt: Long = 0L,
    /** 依次为 用户问 / AI 答 …… */
    val messages: List<String> = emptyList(),
)
