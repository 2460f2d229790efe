/*
 * Saves a workflow's selections through the business endpoint, uploading anchors first when asked.
 */
package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

suspend fun saveWorkflowWithAnchors(
    uploadAnchors: Boolean,
    token: String,
    workflowId: Long,
    anchorPayload: List<Map<String, Any>>,
    selections: List<Map<String, Any>>,
): SaveWorkflowResult {
    if (uploadAnchors) {
        AiChatClient.saveAnchors(
            AiChatConfig.BIZ_BASE_URL, token, workflowId, anchorPayload,
        )
    }
    // Both calls suspend in turn, so this runs only after any anchor upload returns, and the
    // caller gets only this result.
    return AiChatClient.saveWorkflow(
        AiChatConfig.BIZ_BASE_URL, token, workflowId, selections,
    )
}
