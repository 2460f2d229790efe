/*
 * Loads workflow subscriptions on the IO dispatcher. The body is parsed leniently first, so the
 * same object supplies the error fields for BizApiException on failure and the list on success. A
 * missing or non-array list gives an empty result rather than an error.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.BizApiException
import cn.elnonia.app.workshop.workflow.WorkflowSubscriptionItem

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

/**
 * GET `/clawcloud/api/subscriptions`。列表取自 `data` 数组、`data.items` 数组，或无 `data` 时的顶层对象；
 * @throws BizApiException 当 HTTP 非 2xx（code 取 `code`，消息取 `msg` / `message` / 响应体前 200 字）。
 */
internal suspend fun listWorkflowSubscriptionsRequest(bizBaseUrl: String, token: String): List<WorkflowSubscriptionItem> =
    withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${bizBaseUrl.trimEnd('/')}/clawcloud/api/subscriptions")
            .get()
            .addHeader("token", token)
            .build()
        AiChatClient.bizHttpClient.newCall(request).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            // runCatching turns a non-JSON body, such as an HTML error page, into null instead of
            // throwing, so the status check still runs.
            val root = runCatching { AiChatClient.gson.fromJson(text, JsonObject::class.java) }.getOrNull()
            if (!resp.isSuccessful) {
                // A JSON null counts as absent here, falling back to "UNKNOWN".
                val code = root?.get("code")?.takeUnless { it.isJsonNull }?.asString ?: "UNKNOWN"
                val msg = root?.get("msg")?.takeUnless { it.isJsonNull }?.asString
                    ?: root?.get("message")?.takeUnless { it.isJsonNull }?.asString
                    ?: text.take(200)
                throw BizApiException(resp.code, code, msg)
            }
            // Without a data key the root itself is examined, and a top-level object yields items
            // only through an "items" array.
            val data = root?.get("data") ?: root
            val arr = when {
                data == null -> null
                data.isJsonArray -> data
                data.isJsonObject -> data.asJsonObject.get("items")?.takeIf { it.isJsonArray }
                else -> null
            } ?: return@use emptyList()
            // The anonymous TypeToken subclass keeps the element type, so Gson builds
            // WorkflowSubscriptionItem objects rather than generic maps.
            AiChatClient.gson.fromJson<List<WorkflowSubscriptionItem>>(
                arr,
                object : TypeToken<List<WorkflowSubscriptionItem>>() {}.type,
            ) ?: emptyList()
        }
    }
