/*
 * Submits feedback for a QA record through saveAiFeedback. A reason that is null or blank is sent
 * as null.
 */
package cn.elnonia.app.aiassistant

/** 反馈：写到 saveAiFeedback，空白原因按 null 提交。 */
suspend fun AiChatClient.sendFeedback(
    token: String,
    qaId: String,
    feedbackType: String,
    eventId: String,
    reason: String?,
) {
    // For example, a reason of "  " is submitted as null.
    saveAiFeedback(
        bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
        token = token,
        qaId = qaId,
        feedbackType = feedbackType,
        eventId = eventId,
        feedbackReason = reason?.takeIf { it.isNotBlank() },
    )
}
