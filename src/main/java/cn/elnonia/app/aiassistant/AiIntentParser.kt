/*
 * Turns raw LLM text into an IntentResult by first isolating a JSON candidate from fences or
 * surrounding prose, then deserializing it with Gson. When no candidate is found or Gson rejects
 * it, parse returns the fixed error result from fallback. asPlainReply instead wraps the text
 * itself as a chitchat reply. The object holds only immutable regexes and one Gson instance, so
 * calls share no mutable state.
 */
package cn.elnonia.app.aiassistant

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * 把 LLM 返回的文本解析为 [IntentResult]。
 *
 * 协议：LLM 应该直接返回一段 JSON 文本。
 * 兼容以下几种兜底：
 *   1. 直接是 JSON，可被 Gson 解析
 *   2. 整段被 ```json ... ``` 包裹
 *   3. 多个 markdown 代码块里混有一段真正的协议 JSON
 *   4. 前后夹带解释文本，但 JSON 本体可被平衡括号提取
 *   5. JSON 结构不合法 → 返回 type="error" 的兜底结果，
 *                        错误码 PROTOCOL_PARSE_FAILED
 */
object AiIntentParser {

    private const val TAG = "AiIntentParser"

    private val gson = Gson()

    /**
     * Anchored at both ends, so it matches only when the whole trimmed reply is one fence; the
     * lazy group stops at the first closing fence.
     */
    private val wholeFenceRegex = Regex(
        pattern = "^```(?:json)?\\s*\\n?(.+?)\\n?```\\s*$",
        options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )

    private val anyFenceRegex = Regex(
        pattern = "```(?:json)?\\s*\\n?(.+?)\\n?```",
        options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )

    fun parse(raw: String): IntentResult {
        val trimmed = raw.trim()
        val jsonText = extractJsonCandidate(trimmed)
            ?: return fallback("非 JSON 返回")
        return try {
            // Only JsonSyntaxException is caught, and any other exception type propagates to the
            // caller.
            gson.fromJson(jsonText, IntentResult::class.java) ?: fallback("解析结果为空")
        } catch (e: JsonSyntaxException) {
            Log.w(TAG, "JSON 解析失败: ${e.message}, raw=$jsonText")
            fallback("JSON 解析失败")
        }
    }

    /** LLM 返回的是纯文本时使用：构造一个 REPLY 兜底 IntentResult。 */
    fun asPlainReply(raw: String): IntentResult {
        val fallbackText = raw.trim().ifBlank { "我这次没能稳定解析返回内容，请再试一次。" }
        return IntentResult(
            schemaVersion = "1",
            type = IntentResult.ReplyType.REPLY.value,
            intent = IntentResult.Intent.CHITCHAT.value,
            confidence = 0.0,
            replyToUser = fallbackText,
            status = "plain_reply_fallback",
            errorCode = "PROTOCOL_PARSE_FALLBACK"
        )
    }

    private fun stripMarkdownFence(text: String): String {
        val m = wholeFenceRegex.find(text)
        return m?.groupValues?.get(1)?.trim() ?: text
    }

    private fun extractJsonCandidate(text: String): String? {
        val wholeFence = stripMarkdownFence(text).trim()
        // Requiring a closing brace or bracket at the end rejects an object followed by
        // commentary, so the later steps can pull out just the object.
        if (looksLikeJson(wholeFence) && (wholeFence.endsWith("}") || wholeFence.endsWith("]"))) return wholeFence

        anyFenceRegex.findAll(text).forEach { match ->
            val candidate = match.groupValues.getOrNull(1)?.trim().orEmpty()
            // The first fenced block that opens like JSON wins, and it is not checked for protocol
            // keys.
            if (looksLikeJson(candidate)) return candidate
        }

        // Example: for Sure: {"type":"reply"} done, no fence matches, and the scan returns the
        // object because it contains the type key.
        return findBalancedJsonObject(text)
    }

    /** 扫描所有平衡的顶层 `{...}`，返回最后一个看起来像协议 JSON 的片段。 */
    private fun findBalancedJsonObject(text: String): String? {
        var depth = 0
        var start = -1
        var inString = false
        var escaped = false
        var found: String? = null

        for (i in text.indices) {
            val ch = text[i]
            // Until an object opens, strings are not tracked, so the first brace anywhere starts a
            // candidate.
            if (start < 0) {
                if (ch == '{') {
                    start = i
                    depth = 1
                }
                continue
            }

            if (escaped) {
                escaped = false
                continue
            }
            // Backslashes escape only inside string literals, and the flag skips the next
            // character, such as an escaped quote.
            if (ch == '\\' && inString) {
                escaped = true
                continue
            }
            if (ch == '"') {
                inString = !inString
                continue
            }
            // Braces inside strings leave depth alone, so {"a":"}"} closes only at its final
            // brace.
            if (inString) continue

            when (ch) {
                '{' -> depth++
                '}' -> {
                    depth--
                    if (depth == 0) {
                        val candidate = text.substring(start, i + 1).trim()
                        if (looksLikeAiIntentJson(candidate)) {
                            found = candidate
                        }
                        // Resetting start lets the scan continue. Each later qualifying object
                        // replaces found, so the last one wins, and an unclosed trailing object is
                        // never returned.
                        start = -1
                    }
                }
            }
        }
        return found
    }

    private fun looksLikeJson(text: String): Boolean {
        return text.startsWith("{") || text.startsWith("[")
    }

    private fun looksLikeAiIntentJson(text: String): Boolean {
        if (!text.startsWith("{")) return false
        return text.contains("\"reply_to_user\"") ||
            text.contains("\"replyToUser\"") ||
            text.contains("\"type\"") ||
            text.contains("\"schema_version\"")
    }

    /**
     * The reason goes into status and separates a missing candidate, a null result and a syntax
     * failure, while replyToUser stays one generic message.
     */
    private fun fallback(reason: String): IntentResult = IntentResult(
        schemaVersion = "1",
        type = "error",
        intent = "unknown",
        confidence = 0.0,
        replyToUser = "协议解析失败，请重试",
        status = reason,
        errorCode = "PROTOCOL_PARSE_FAILED"
    )
}
