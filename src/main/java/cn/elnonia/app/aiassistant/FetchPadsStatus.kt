/*
 * Queries the occupancy status of several pads in one read-only GET. All codes travel in a single
 * comma-joined query parameter, and the items list is taken from the parsed result.
 */
package cn.elnonia.app.aiassistant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** 批量查询执行设备(pad)当前占用状态 → GET /clawcloud/api/queues/pads-status?padCodes=a,b。仅读。 */
suspend fun AiChatClient.fetchPadsStatusRequest(
    padCodes: List<String>,
    bizBaseUrl: String,
    token: String,
): List<AiChatClient.PadStatus> = withContext(Dispatchers.IO) {
    // An empty code list returns an empty list without any network call.
    if (padCodes.isEmpty()) return@withContext emptyList()
    val base = bizBaseUrl.trimEnd('/')
    // toHttpUrl throws IllegalArgumentException if the trimmed base is not a valid http or https
    // URL.
    val httpUrl = base.toHttpUrl().newBuilder()
        .addPathSegments("clawcloud/api/queues/pads-status")
        .addQueryParameter("padCodes", padCodes.joinToString(","))
        .build()
    val req = Request.Builder()
        .url(httpUrl)
        .get()
        .addHeader("token", token)
        .build()
    executeBizCall(req, AiChatClient.PadsStatusResult::class.java).items
}
