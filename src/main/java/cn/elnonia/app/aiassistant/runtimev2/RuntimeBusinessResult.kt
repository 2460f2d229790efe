/*
 * Holds one business result for the task card: a summary, rows, an optional product action and
 * media.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeBusinessResult(
    val operationId: String,
    val receiptSha256: String,
    val summary: String,
    val rows: List<RuntimeBusinessResultRow>,
    val total: Long,
    val truncated: Boolean,
    val productAction: String? = null,
    val media: List<RuntimeTaskMediaRef> = emptyList()
)
