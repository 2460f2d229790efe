/*
 * Checks each candidate on construction, sending its title and reason to workshopText with limits
 * 50 and 120 and requiring a score from 1 to 1000.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeWorkflowCandidate(
    val release: RuntimeWorkflowRelease,
    val title: String,
    val score: Int,
    val reason: String
) {
    init {
        workshopText(title, 50)
        workshopText(reason, 120)
        protocol(score in 1..1000)
    }
}
