/*
 * Suspending access to the current session and a diagnostics page for equipment.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeDiagnosticsApi {
    suspend fun currentSession(): String?
    suspend fun diagnose(session: String, equipment: List<String>): RuntimeDiagnosticPage
}
