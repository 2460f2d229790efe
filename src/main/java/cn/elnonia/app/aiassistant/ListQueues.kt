/*
 * Reads queue-grouped tasks, checks the HTTP status, then walks the JSON tree by hand before
 * mapping elements to MonitorTask. Elements that fail to parse are dropped one by one rather than
 * failing the whole list, and the kept count is logged.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** 拉队列任务 → GET /clawcloud/api/tasks?groupBy=queue。服务端返回 JsonElement，有的是数组，
 *  有的是 { items/list/records/rows/queues/data: [...] }（外层可能再套一层 data 对象），
 *  因此这里手动取出任务数组再逐个解析，容忍多种包装；只保留 queueId > 0 的条目。仅结构化元数据。*/
suspend fun AiChatClient.listQueuesRequest(bizBaseUrl: String, limit: Int, token: String): List<AiChatClient.MonitorTask> =
    withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/tasks?groupBy=queue&limit=$limit")
            .get()
            .addHeader("token", token)
            .build()
        bizHttpClient.newCall(req).execute().use { resp ->
            val bodyStr = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: ${bodyStr.take(200)}")
            // Gson returns null for an empty body, which is turned into an IOException here;
            // malformed JSON throws from Gson itself.
            val parsed = gson.fromJson(bodyStr, JsonElement::class.java) ?: throw IOException("${bodyStr.take(200)}")
            val arr: JsonArray = when {
                parsed.isJsonArray -> parsed.asJsonArray
                parsed.isJsonObject -> {
                    var obj = parsed.asJsonObject
                    (obj.get("data")?.takeIf { it.isJsonObject }?.asJsonObject)?.let { obj = it }
                    // Keys are tried in this order and the first array found wins; if none holds
                    // an array, the result is empty.
                    listOf("items", "list", "records", "rows", "queues", "data").firstNotNullOfOrNull {
                        obj.get(it)?.takeIf { el -> el.isJsonArray }?.asJsonArray
                    } ?: JsonArray()
                }
                else -> JsonArray()
            }
            val items = arr.mapNotNull {
                runCatching { gson.fromJson(it, AiChatClient.MonitorTask::class.java) }.getOrNull()
            }.filter { it.queueId > 0L }
            Log.d("AiChatClient", "listQueues: ${items.size} items")
            items
        }
    }
