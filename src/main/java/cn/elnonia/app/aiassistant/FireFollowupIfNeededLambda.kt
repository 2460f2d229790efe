/*
 * Sends a continue-type feedback record for the previous answer through saveAiFeedback, using the
 * fixed business base URL.
 */
package cn.elnonia.app.aiassistant

// 用途：fireFollowupIfNeeded lambda
internal suspend fun AiChatClient.sendFollowup(token: String, prevQaId: String, eventId: String, newQaId: String?) {
    saveAiFeedback(
        bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
        token = token,
        qaId = prevQaId,
        feedbackType = "continue",
        eventId = eventId,
        followupQaId = newQaId,
    )
}
