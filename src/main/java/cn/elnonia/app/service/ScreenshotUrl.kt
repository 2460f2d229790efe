/*
 * Screenshot response payload that can check whether its link is still usable.
 */
package cn.elnonia.app.service

import com.google.gson.annotations.SerializedName

/**
 * 截图接口 data 字段：
 * ```
 * { "url": "...", "expires_at": 时间戳 }
 * ```
 */
data class ScreenshotUrl(
    val url: String? = null,
    @SerializedName("expires_at")
    val expiresAt: Long? = null,
    val customParamsApplied: Boolean = false,
    val fallback: Boolean = false,
    val effectiveParams: Map<String, Any?>? = null
) {
    /**
     * Null unless url is non-blank and expiresAt is later than nowSeconds; a missing expiresAt
     * counts as 0, so it gives null.
     */
    fun usableUrl(nowSeconds: Long): String? = url?.takeIf { !it.isNullOrBlank() && (expiresAt ?: 0L) > nowSeconds }
}
