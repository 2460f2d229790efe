/*
 * Lists every runtime state value, including UNKNOWN and ADMISSION_PENDING.
 */
package cn.elnonia.app.aiassistant.runtimev2

enum class RuntimeState {
    ACCEPTED, PLANNING, QUEUED, RUNNING, VERIFYING,
    SUCCEEDED, FAILED, CANCEL_REQUESTED, CANCELLED, UNKNOWN, NEEDS_INPUT,
    ADMISSION_PENDING,
}
