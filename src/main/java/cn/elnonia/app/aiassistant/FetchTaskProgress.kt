/*
 * Fetches one task's progress, optionally from a cursor, by calling bizHttpClient directly. A
 * non-2xx response becomes an IOException carrying the status code and the first 200 body
 * characters. A successful body is handed to parseProgressBody.
 */
package cn.elnonia.app.aiassistant

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** 监控任务进度 → GET /clawcloud/api/tasks/{taskId}/progress[?cursor=]。仅读。 */
suspend fun AiChatClient.fetchTaskProgressRequest(
    bizBaseUrl: String,
    taskId: Long,
    token: String,
    cursor: String?,
): TaskProgressFetchResult = withContext(Dispatchers.IO) {
    val base = bizBaseUrl.trimEnd('/')
    val b = base.toHttpUrl().newBuilder().addPathSegments("clawcloud/api/tasks/$taskId/progress")
    // A null or blank cursor leaves the parameter out entirely, so no empty cursor value is ever
    // sent.
    if (!cursor.isNullOrBlank()) b.addQueryParameter("cursor", cursor)
    val req = Request.Builder()
        .url(b.build())
        .get()
        .addHeader("token", token)
        .build()
    bizHttpClient.newCall(req).execute().use { resp ->
        val bodyStr = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: ${bodyStr.take(200)}")
        parseProgressBody(bodyStr)
    }
}
