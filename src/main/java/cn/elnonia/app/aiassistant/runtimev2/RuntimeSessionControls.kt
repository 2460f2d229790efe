/*
 * Sends session changes (rename, close or other actions) through the API and keeps at most one
 * pending change in storage until the session history shows it took effect. read and change share
 * one mutex and never wait for it. change saves the pending record inside the request callback, so
 * a lost reply leaves it for state() to reconcile. active() re-checks current() after each await.
 */
package cn.elnonia.app.aiassistant.runtimev2

import kotlinx.coroutines.sync.Mutex

class RuntimeSessionControls(
    private val api: RuntimeSessionApi,
    private val load: () -> String?, private val save: (String) -> Unit,
    private val clear: () -> Unit,
    private val current: () -> Boolean, private val enabled: () -> Boolean,
) {
    private val mutex = Mutex()
    private fun active() = protocol(current())
    private fun pending() = load()?.let(RuntimeSessionChange::parse)

    /**
     * Compares any pending change with the target's history record. A rename counts as done when
     * the title matches and a close when the target is ARCHIVED. Any other action also needs a
     * current session whose id differs from the target.
     */
    private suspend fun state(): RuntimeSessionControlState {
        active()
        val change = pending()
        val currentId = api.currentSession()
        val currentSession = currentId?.let { api.historySession(it) }
        active()
        if (change == null) return RuntimeSessionControlState(currentSession, null)
        val target = api.historySession(change.session)
        active()
        val resolved = when (change.action) {
            "rename" -> target.title == change.title
            "close" -> target.status == "ARCHIVED"
            else -> target.status == "ARCHIVED" && currentSession != null && currentSession.id != target.id
        }
        // Clearing the resolved record lets change run again, since change requires no pending
        // record.
        if (resolved) {
            clear()
            return RuntimeSessionControlState(currentSession, null, clearedStale = true)
        }
        return RuntimeSessionControlState(currentSession, change)
    }

    suspend fun read(): RuntimeSessionControlState {
        // tryLock fails instead of suspending, so a concurrent read or change gets
        // RuntimeUnconfirmed.
        if (!mutex.tryLock()) throw RuntimeUnconfirmed()
        try { return state() } finally { mutex.unlock() }
    }

    suspend fun change(input: RuntimeSessionChange): RuntimeSessionControlState {
        if (!mutex.tryLock()) throw RuntimeUnconfirmed()
        try {
            active(); protocol(enabled() && pending() == null)
            // This becomes true only after the record is saved, so a failure before the send
            // leaves nothing to clear.
            var outcomeUnknown = false
            try {
                api.sessionChange(input) {
                    // Persist the pending change before the request goes out
                    active(); protocol(enabled())
                    save(input.json().toString()); outcomeUnknown = true
                }
                active(); clear()
            } catch (error: RuntimeRequestRejected) {
                // A 4xx other than 408 after saving means the server refused the change, so the
                // record is dropped. A 408, a 5xx or any other exception keeps it.
                if (outcomeUnknown && error.status in 400..499 && error.status != 408) {
                    active(); clear()
                }
                throw error
            }
            return state()
        } finally { mutex.unlock() }
    }
}
