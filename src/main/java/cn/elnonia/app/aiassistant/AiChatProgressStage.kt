package cn.elnonia.app.aiassistant

/**
 * RETURNING can arrive without EXECUTING, since Completed also reports it.
 */
enum class AiChatProgressStage {
    /** AI 已发起工具调用，进入"执行工具"阶段。 */
    EXECUTING,

    /** 工具结果已回到 AI，进入"AI 思考 + 协议流回传"阶段。 */
    RETURNING,
}
