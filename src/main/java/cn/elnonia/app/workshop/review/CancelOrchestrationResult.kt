/*
 * Asks the business endpoint to cancel orchestration for the review page's current recording and
 * returns the raw JSON reply.
 */
package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

import com.google.gson.JsonObject

suspend fun cancelOrchestrationResult(token: String, activity: ReviewPageActivity): JsonObject =
    AiChatClient.cancelRecordingOrchestration(
        AiChatConfig.BIZ_BASE_URL, token, activity.recordingId,
    )
