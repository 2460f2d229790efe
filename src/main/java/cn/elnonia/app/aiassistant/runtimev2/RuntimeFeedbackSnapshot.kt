/*
 * Bundles the busy flag, saved state, pending request, error and notice, each defaulting to false
 * or null.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeFeedbackSnapshot(
    val busy: Boolean = false,
    val saved: RuntimeFeedbackState? = null,
    val pending: RuntimeFeedbackRequest? = null,
    val error: String? = null,
    val notice: String? = null,
)
