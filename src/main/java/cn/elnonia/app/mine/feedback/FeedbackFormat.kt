/*
 * Turns a feedback timestamp into minute precision by trying an ISO 8601 pattern with milliseconds
 * and zone, then a space-separated pattern. If both fail, it keeps the first 16 characters with T
 * replaced; null or blank input gives an empty string.
 */
package cn.elnonia.app.mine.feedback

import java.text.SimpleDateFormat
import java.util.Locale

/** 统一将反馈时间格式化为「yyyy-MM-dd HH:mm」 */
fun formatFeedbackTime(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    val out = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    return runCatching {
        // ISO 8601 带毫秒，需用 SSS
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(raw)?.let { out.format(it) }
    }.recoverCatching {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(raw)?.let { out.format(it) }
    }.getOrNull() ?: raw.replace("T", " ").take(16)
}
