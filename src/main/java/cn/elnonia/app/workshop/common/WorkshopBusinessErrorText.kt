/*
 * Turns thrown errors or raw strings into short user-facing text. A known WorkshopBusinessError
 * wins; otherwise the trimmed message is shown without its code prefix, unless it is blank or
 * looks technical, in which case the fallback is used. withPrefix joins a label to that text with
 * a full-width colon.
 */
package cn.elnonia.app.workshop.common

import cn.elnonia.app.workshop.review.BizApiException

/** 将 Workshop / Review 接口错误收敛为普通用户可读文案。 */
object WorkshopBusinessErrorText {

    fun message(t: Throwable?, fallback: String = "操作失败，请稍后重试"): String {
        val api = t as? BizApiException
        // Code and messages are joined with newlines so that one substring scan covers them all; a
        // non-API Throwable contributes only its message.
        val raw = listOfNotNull(api?.code, api?.message, t?.message).joinToString("\n")
        WorkshopBusinessError.from(raw)?.let { return it.displayText }
        return message(api?.message ?: t?.message, fallback)
    }

    fun message(raw: String?, fallback: String = "操作失败，请稍后重试"): String {
        val text = raw.orEmpty().trim()
        WorkshopBusinessError.from(text)?.let { return it.displayText }
        if (text.isBlank() || looksInternal(text)) return fallback
        // For example, [E42] 名称已存在 becomes 名称已存在; text longer than 40 characters is cut to its
        // first 40.
        return stripCodePrefix(text).take(40)
    }

    fun withPrefix(prefix: String, t: Throwable?, fallback: String = "请稍后重试"): String {
        return "$prefix：${message(t, fallback)}"
    }

    fun withPrefix(prefix: String, raw: String?, fallback: String = "请稍后重试"): String {
        return "$prefix：${message(raw, fallback)}"
    }

    /**
     * 埋点用错误码：业务异常取后端 errorCode（缺省时 HTTP_<状态码>），能映射的取映射项名，
     * 超时记 TIMEOUT，其余记异常类名。
     */
    fun analyticsCode(t: Throwable): String {
        val api = t as? BizApiException
        if (api != null) {
            return api.code.takeIf { it.isNotBlank() && it != BizApiException.CODE_UNKNOWN } ?: "HTTP_${api.httpCode}"
        }
        if (t is java.net.SocketTimeoutException) return "TIMEOUT"
        return t.message?.let { WorkshopBusinessError.from(it)?.name } ?: t.javaClass.simpleName
    }

    private fun stripCodePrefix(raw: String): String {
        return raw.replace(Regex("^\\[[A-Za-z0-9_\\-]+]\\s*"), "").trim()
    }

    private fun looksInternal(raw: String): Boolean {
        val s = stripCodePrefix(raw)
        // Any all-caps token of four or more characters, such as TASK_FAILED, counts as internal
        // and sends the caller to the fallback.
        return Regex("\\b[A-Z][A-Z0-9_]{3,}\\b").containsMatchIn(s) ||
            Regex("(?i)\\b(http|json|exception|stacktrace|task_id|workflow_id|recording_id|pad_code|padCode|body=|offset=|dispatch)\\b")
                .containsMatchIn(s) ||
            s.contains("java.") ||
            s.contains("kotlin.") ||
            s.contains("响应体不是 JSON") ||
            s.contains("反序列化失败")
    }
}
