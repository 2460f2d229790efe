/*
 * Sends a POST that adds a step to a workflow and returns what AiChatClient.executeBizCall yields
 * for the AddStepResult class. The JSON body always has type and insertedAtIdx. The wrap range and
 * loop fields are added only when they are non-null.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.AddStepResult

import com.google.gson.JsonObject

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun addStepRequest(bizBaseUrl: String, workflowId: Long, token: String, type: String, insertedAtIdx: Int, wrapIdxRange: Pair<Int, Int>?, loopParamName: String?, loopCount: Int?): AddStepResult {
    val jsonObject = JsonObject()
    jsonObject.addProperty("type", type)
    jsonObject.addProperty("insertedAtIdx", insertedAtIdx)
    // wrapIdxRange: Pair<Int, Int> -> [Int, Int] 两元素数组
    if (wrapIdxRange != null) jsonObject.add("wrapIdxRange", AiChatClient.gson.toJsonTree(listOf(wrapIdxRange.first, wrapIdxRange.second)))
    // A null optional argument is left out of the JSON entirely, not sent as a JSON null. For
    // example, passing only loopCount = 3 adds loopCount but no loopParamName key.
    if (loopParamName != null) jsonObject.addProperty("loopParamName", loopParamName)
    if (loopCount != null) jsonObject.addProperty("loopCount", loopCount)
    val reqBody = jsonObject.toString()
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/workflows/$workflowId/steps")
        .post(reqBody.toRequestBody(AiChatClient.jsonMediaType))
        .addHeader("token", token)
        .build()
    return AiChatClient.executeBizCall(request, AddStepResult::class.java)
}
