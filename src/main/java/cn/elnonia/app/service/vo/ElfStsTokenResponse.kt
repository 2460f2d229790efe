/*
 * Holds a temporary-token response deserialized by Gson. Callers read derived values rather than
 * raw fields. isUsable checks the token against the expiry converted to milliseconds. plexBaseUrl
 * strips the SDK path to get a site root. plexInstanceCode falls back to instanceId. toString
 * masks credential values and shows only their lengths.
 */
package cn.elnonia.app.service.vo

import com.google.gson.annotations.SerializedName

/**
 * 临时 token 响应。
 *
 * 部分字段保留了常见别名。
 */
data class ElfStsTokenResponse(
  val token: String? = null,

  @SerializedName("access_token")
  val accessToken: String? = null,

  @SerializedName("expires_at")
  val expiresAt: Long? = null,

  @SerializedName("base_url")
  val baseUrl: String? = null,

  @SerializedName("token_type")
  val tokenType: String? = null,

  @SerializedName("instance_id")
  val instanceId: String? = null,

  @SerializedName(value = "instance_code", alternate = ["instanceCode", "plex_instance_code", "plexInstanceCode"])
  val instanceCode: String? = null,

  @SerializedName(value = "admin_username", alternate = ["adminUsername", "plex_username", "plexUsername"])
  val adminUsername: String? = null,

  @SerializedName(value = "admin_password", alternate = ["adminPassword", "plex_password", "plexPassword"])
  val adminPassword: String? = null
) {
  fun isUsable(nowMs: Long = System.currentTimeMillis()): Boolean {
    val t = token
    if (t.isNullOrBlank()) return false
    // expiresAt 可能是秒或毫秒
    val expMs = expiresAtMs
    // Only token is checked, and accessToken is ignored here. A missing expiresAt gives 0, so the
    // token is unusable. Otherwise more than 5 seconds must remain.
    return expMs > nowMs + 5_000
  }

  val expiresAtMs: Long
    get() {
      val v = expiresAt ?: return 0L
      // Values above the threshold are treated as milliseconds. For example, 1_700_000_000 counts
      // as seconds and becomes 1_700_000_000_000.
      return if (v > 10_000_000_000L) v else v * 1000L
    }

  /**
   * 去掉末尾的 / 与 /api/v1/sdk，归一化为“站点根 URL”；结果为空时返回 null。
   */
  val plexBaseUrl: String?
    get() {
      val raw = baseUrl ?: return null
      val trimmed = raw.trimEnd('/')
      // Trimming runs first, so "x/api/v1/sdk/" becomes "x/api/v1/sdk" and then "x".
      val normalized = trimmed.removeSuffix(PLEX_SDK_PATH)
      return normalized.ifBlank { null }
    }

  /**
   * A null or blank instanceCode falls back to instanceId, which may also be null.
   */
  val plexInstanceCode: String?
    get() = instanceCode?.ifBlank { null } ?: instanceId

  /**
   * Masked fields print as, for example, ***(32) for a 32-character value. Null fields print as
   * null.
   */
  override fun toString(): String {
    // 注意：不能打印 token 的真实内容（避免日志/崩溃上报泄露）
    return "ElfStsTokenResponse(" +
      "token=" + token?.let { "***(${it.length})" } +
      ", accessToken=" + accessToken?.let { "***(${it.length})" } +
      ", expiresAt=" + expiresAt +
      ", baseUrl=" + baseUrl +
      ", tokenType=" + tokenType +
      ", instanceId=" + instanceId +
      ", instanceCode=" + instanceCode +
      ", adminUsername=" + adminUsername?.let { "***(${it.length})" } +
      ", adminPassword=" + adminPassword?.let { "***(${it.length})" } +
      ")"
  }

  companion object {
    private const val PLEX_SDK_PATH = "/api/v1/sdk"
    // 2286-11-20 的秒级时间戳，用于区分秒/毫秒（粗略即可）
    private const val EPOCH_SECONDS_THRESHOLD = 10_000_000_000L
  }
}
