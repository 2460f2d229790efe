/*
 * Fetches up to limit queue templates and returns their items. Any exception from the call,
 * whether network, status or parsing, yields an empty list instead of propagating.
 */
package cn.elnonia.app.aiassistant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 拉队列模板 → GET /clawcloud/api/queue-templates。
 *  仅读结构化元数据摘要。失败时返回空列表。*/
suspend fun AiChatClient.listQueueTemplatesRequest(bizBaseUrl: String, limit: Int, token: String): List<AiChatClient.QueueTemplate> =
    withContext(Dispatchers.IO) {
        val req = okhttp3.Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/queue-templates?limit=$limit")
            .get()
            .addHeader("token", token)
            .build()
        // Because failures are swallowed here, callers cannot tell a failed call from an empty
        // template list.
        runCatching { executeBizCall(req, AiChatClient.QueueTemplateListResult::class.java).items }
            .getOrElse { emptyList() }
    }
