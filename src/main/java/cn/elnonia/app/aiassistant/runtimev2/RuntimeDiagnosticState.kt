/*
 * Outcomes an item can report; RuntimeDiagnosticPage restricts optional fields per state.
 */
package cn.elnonia.app.aiassistant.runtimev2

enum class RuntimeDiagnosticState {
    FRESH_HELLO, STALE_HELLO, NO_HELLO, IDENTITY_UNAVAILABLE, FUTURE_HELLO,
    INVALID_FACT, UNSUPPORTED_VERSION,
}
