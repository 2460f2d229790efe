/*
 * Fetches one page of monitor tasks on the IO dispatcher. It sends a GET with limit, offset, an
 * optional status filter and a token header, runs it synchronously on the shared biz client, then
 * finds the task array in whichever response shape arrives. A non-2xx response or a null parse
 * result raises IOException, while individual bad items are only dropped.
 */
package cn.elnonia.app.aiassistant

import android.util.Log

import com.google.gson.JsonArray
import com.google.gson.JsonElement

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

/**
 * GET `/clawcloud/api/tasks`。响应可为顶层数组，或对象（可嵌一层 `data` 对象）中
 * items / list / records / rows / tasks / data 任一数组；解析失败或 taskId <= 0 的项丢弃。
 */
internal suspend fun listTasksRequest(
    status: String?,
    bizBaseUrl: String,
    limit: Int,
    offset: Int,
    token: String,
): List<AiChatClient.MonitorTask> = withContext(Dispatchers.IO) {
    // `status` 可选；为空时不带 status 参数
    val statusQs = if (status.isNullOrBlank()) "" else "&status=$status"
    val request = Request.Builder()
        .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/tasks?limit=$limit&offset=$offset$statusQs")
        .get()
        .addHeader("token", token)
        .build()
    AiChatClient.bizHttpClient.newCall(request).execute().use { resp ->
        val text = resp.body?.string().orEmpty()
        // The error body is cut to 200 characters to keep the exception message short.
        if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: ${text.take(200)}")
        val root = AiChatClient.gson.fromJson(text, JsonElement::class.java) ?: throw IOException(text.take(200))
        // For example, {"data":{"rows":[...]}} selects rows, {"data":[...]} leaves nested as the
        // root and selects data, and any other shape yields an empty list rather than an error.
        val arr: JsonArray = when {
            root.isJsonArray -> root.asJsonArray
            root.isJsonObject -> {
                val obj = root.asJsonObject
                val data = obj.get("data")
                val nested = if (data != null && data.isJsonObject) data.asJsonObject else obj
                // 遍历候选键，选第一个 JSON 数组
                listOf("items", "list", "records", "rows", "tasks", "data")
                    .firstNotNullOfOrNull { key -> nested.get(key)?.takeIf { it.isJsonArray }?.asJsonArray }
                    ?: JsonArray()
            }
            else -> JsonArray()
        }
        // Each element is parsed on its own, so one malformed item does not lose the rest of the
        // page.
        val out = arr.mapNotNull { el ->
            try {
                AiChatClient.gson.fromJson(el, AiChatClient.MonitorTask::class.java)
            } catch (e: Throwable) {
                null
            }
        }.filter { it.taskId > 0L }
        Log.d("AiChatClient", "listTasks: ${out.size} items")
        out
    }
}
