/*
 * Holds the observable state of the task list: readiness, the records, a busy set and any error or
 * storage flag.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeTaskSnapshot(
    val ready: Boolean = false,
    val records: List<RuntimeTaskRecord> = emptyList(),
    val busy: Set<String> = emptySet(),
    val error: String? = null,
    val storageProblem: Boolean = false,
) {
    /**
     * Each record prints through its own toString, which shows only id and phase.
     */
    override fun toString(): String = "RuntimeTaskSnapshot(ready=$ready, records=$records, busy=$busy, error=$error, storageProblem=$storageProblem)"
}
