/*
 * Renames a whole workflow through the business endpoint, and the reply uses the step-patch result
 * type.
 */
package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

suspend fun renameWorkflowResult(
    token: String,
    workflowId: Long,
    newName: String,
): PatchStepResult = AiChatClient.renameWorkflow(
    AiChatConfig.BIZ_BASE_URL, token, workflowId, newName,
)
