/*
 * Suspending client for a remote task runtime, where the session string returned by ensureSession
 * is passed to every run operation. Runs can be submitted, polled, continued, rechecked, confirmed
 * or cancelled. Events are paged with an after cursor and history with a before cursor.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeTaskApi {
    suspend fun ensureSession(equipment: String, padCode: String): String
    /**
     * An account-level session is ensureSession with both equipment and padCode empty.
     */
    suspend fun ensureAccountSession(): String = ensureSession("", "")
    suspend fun currentSession(): String?
    suspend fun submit(session: String, input: RuntimeSubmission): RuntimeRun
    suspend fun status(session: String, run: String): RuntimeStatus
    suspend fun continueTask(session: String, source: String, input: RuntimeContinuation, cancel: Boolean = false): RuntimeRun
    suspend fun recheck(session: String, run: String): RuntimeStatus
    /**
     * Implementations that do not override this fail with IllegalStateException through error().
     */
    suspend fun confirm(session: String, run: String, input: RuntimeConfirmationRequest): RuntimeStatus =
        error("Confirmation unavailable")
    suspend fun cancel(session: String, run: String): RuntimeRun
    suspend fun cancelSubmission(session: String, input: RuntimeSubmission): RuntimeRun
    suspend fun events(session: String, run: String, task: String?, after: Long): RuntimeEvents
    /**
     * Both cursors default to null, which leaves the first page unbounded.
     */
    suspend fun history(session: String, beforeCreated: Long? = null, beforeRun: String? = null): List<RuntimeRun>
}
