/*
 * Holds one history session; detail fills it with an uppercased status and a nullable title.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeHistorySession(
    val id: String,
    val title: String?,
    val status: String,
    val updatedAt: String
)
