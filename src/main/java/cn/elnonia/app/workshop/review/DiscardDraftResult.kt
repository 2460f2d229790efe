/*
 * Asks the business endpoint to discard the draft of the review page's current recording and
 * returns the raw JSON reply.
 */
package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

import com.google.gson.JsonObject

suspend fun discardDraftResult(token: String, activity: ReviewPageActivity): JsonObject =
    AiChatClient.discardRecordingDraft(
        AiChatConfig.BIZ_BASE_URL, token, activity.recordingId,
    )
