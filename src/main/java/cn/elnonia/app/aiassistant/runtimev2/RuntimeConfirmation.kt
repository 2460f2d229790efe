/*
 * Carries a confirmation challenge, summary, tool code, expiry and target rows, empty by default.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeConfirmation(
    val challenge: String,
    val summary: String,
    val toolCode: String,
    val expiresMs: Long,
    val targets: List<RuntimeBusinessResultRow> = emptyList()
)
