/*
 * Deletes the step at stepIdx from a workflow through the business endpoint and returns a
 * step-patch result.
 */
package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

suspend fun deleteStepResult(token: String, workflowId: Long, stepIdx: Int): PatchStepResult =
    AiChatClient.deleteStep(AiChatConfig.BIZ_BASE_URL, token, workflowId, stepIdx)
