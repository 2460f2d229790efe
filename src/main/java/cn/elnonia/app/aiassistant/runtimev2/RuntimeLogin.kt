/*
 * Login credentials whose toString hides both the user ID and token.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeLogin(
  val userId: String,
  val token: String,
) {
  override fun toString(): String = "RuntimeLogin[credentials=redacted]"
}
