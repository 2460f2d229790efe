/*
 * Updates a workflow's name, its description, or both with one PATCH to the workflow URL. It
 * returns what AiChatClient.executeBizCall parses as a PatchStepResult.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.PatchStepResult
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class PatchWorkflowMetaCall(
    private val bizBaseUrl: String,
    private val workflowId: Long,
    private val token: String,
    private val name: String?,
    private val description: String?,
) {
    @Throws(IOException::class)
    suspend operator fun invoke(): PatchStepResult {
        val body =
            JsonObject().also { o ->
                if (name != null) o.addProperty("name", name)
                if (description != null) o.addProperty("description", description)
            }
        val json = body.toString()
        val request =
            Request.Builder()
                .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/workflows/$workflowId")
                .patch(json.toRequestBody(AiChatClient.jsonMediaType))
                .addHeader("token", token)
                .build()
        return AiChatClient.executeBizCall(request, PatchStepResult::class.java)
    }
}
