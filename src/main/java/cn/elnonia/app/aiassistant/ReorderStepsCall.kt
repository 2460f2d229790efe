/*
 * Sends a new step order for a workflow as a PATCH to its steps/reorder URL. It returns the
 * PatchStepResult from AiChatClient.executeBizCall.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.PatchStepResult
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class ReorderStepsCall(
    private val bizBaseUrl: String,
    private val workflowId: Long,
    private val token: String,
    private val stepOrder: List<Int>,
) {
    @Throws(IOException::class)
    suspend operator fun invoke(): PatchStepResult {
        val body =
            JsonObject().also { o ->
                o.add("step_order", AiChatClient.gson.toJsonTree(stepOrder))
            }
        val json = body.toString()
        val request =
            Request.Builder()
                .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/workflows/$workflowId/steps/reorder")
                .patch(json.toRequestBody(AiChatClient.jsonMediaType))
                .addHeader("token", token)
                .build()
        return AiChatClient.executeBizCall(request, PatchStepResult::class.java)
    }
}
