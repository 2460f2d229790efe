/*
 * Renames one workflow step through the business endpoint, passing the workflow id, step index and
 * new name unchanged.
 */
package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

suspend fun patchStepNameResult(
    token: String,
    workflowId: Long,
    stepIdx: Int,
    newName: String,
): PatchStepResult = AiChatClient.patchStepName(
    AiChatConfig.BIZ_BASE_URL, token, workflowId, stepIdx, newName,
)
