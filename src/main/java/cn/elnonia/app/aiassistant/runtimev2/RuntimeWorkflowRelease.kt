/*
 * Immutable record of a workflow release whose constructor sends every id to runtimeId, every hash
 * to workshopHash and the numeric ranges to protocol; key() builds a small JSON object from two
 * fields.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

data class RuntimeWorkflowRelease(
    val releaseId: String,
    val draftId: String,
    val revision: Long,
    val draftHash: String,
    val contentHash: String,
    val catalogHash: String,
    val artifactHash: String,
    val trialId: String,
    val createdMs: Long,
) {
    init {
        runtimeId(releaseId)
        runtimeId(draftId)
        runtimeId(trialId)
        // Revision must be 1..1000 and createdMs positive; revision 0 or 1001 passes false to
        // protocol.
        protocol(revision in 1..1000 && createdMs > 0)
        listOf(draftHash, contentHash, catalogHash, artifactHash).forEach { workshopHash(it) }
    }

    /**
     * Only revision and draft hash go into the key; ids, other hashes and createdMs are left out.
     */
    fun key(): JsonObject = JsonObject().apply {
        addProperty("revision", revision)
        addProperty("draft_hash", draftHash)
    }
}
