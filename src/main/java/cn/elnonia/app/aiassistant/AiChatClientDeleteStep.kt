/*
 * Deletes the step at index stepIdx of a workflow with an authenticated DELETE on the IO
 * dispatcher.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.PatchStepResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun AiChatClient.deleteStepRequest(
    bizBaseUrl: String,
    workflowId: Long,
    stepIdx: Int,
    token: String
): PatchStepResult = withContext(Dispatchers.IO) {
    val url = "${bizBaseUrl.trimEnd('/')}/clawcloud/api/workflows/$workflowId/steps/$stepIdx"
    val req = Request.Builder().url(url)
        .delete()
        .addHeader("token", token)
        .build()
    // The reply is returned as the PatchStepResult that executeBizCall produces from it.
    executeBizCall(req, PatchStepResult::class.java)
}
