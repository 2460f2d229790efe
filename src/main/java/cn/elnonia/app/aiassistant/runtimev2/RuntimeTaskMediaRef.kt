/*
 * Metadata of one JPEG image: id, label, hash, size, dimensions and expiry.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeTaskMediaRef(
    val mediaId: String,
    val label: String,
    val sha256: String,
    val bytes: Int,
    val width: Int,
    val height: Int,
    val expiresMs: Long,
)
