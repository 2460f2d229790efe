package cn.elnonia.app.aiassistant

/** `/ws/chat` 一轮对话中由 [AiChatClient.parseFrame] 解析出的事件。 */
sealed class ChatEvent {
    /** response.delta：增量文本。 */
    data class Delta(val text: String) : ChatEvent()

    /** response.completed：本轮结束，text 为服务端给出的完整文本（可缺省）。 */
    data class Completed(val text: String?) : ChatEvent()

    /** response.tool：AI 发起工具调用。 */
    data class Tool(val name: String) : ChatEvent()

    /** response.toolResult：工具结果；success 缺省时为 null。 */
    data class ToolResult(val result: String, val success: Boolean?) : ChatEvent()

    /** interrupt.ack：服务端确认中断。 */
    object Interrupted : ChatEvent()

    /** response.failed / error / 连接异常。 */
    data class Failed(val reason: String, val code: String? = null) : ChatEvent()
}
