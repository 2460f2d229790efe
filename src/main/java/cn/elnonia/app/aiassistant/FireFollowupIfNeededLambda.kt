package cn.elnonia.app.aiassistant

// 用途：fireFollowupIfNeeded lambda
internal suspend fun fireFollowupIfNeededLambda(token: String, prevQaId: String, eventId: String, newQaId: String) {
    // Sends "continue" feedback on the previous answer, linking it to the new QA and workflow
    // event.
    AiChatClient.saveAiFeedback(
        baseUrl = AiChatConfig.BIZ_BASE_URL,
        token = token,
        qaId = prevQaId,
        feedbackType = "continue",
        workflowEventId = eventId,
        newQaId = newQaId,
    )
}
