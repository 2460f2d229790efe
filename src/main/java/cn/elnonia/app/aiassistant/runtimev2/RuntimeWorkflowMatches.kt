/*
 * Holds one match result; init rejects any catalog size, candidate count, hint or ordering outside
 * fixed limits.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.util.Collections

class RuntimeWorkflowMatches(
    val requestId: String,
    val checkedMs: Long,
    val catalogSize: Int,
    val catalogMore: Boolean,
    candidates: List<RuntimeWorkflowCandidate>,
    val unmatchedHint: String?,
) {
    val candidates: List<RuntimeWorkflowCandidate> = Collections.unmodifiableList(candidates.toList())

    init {
        runtimeId(requestId)
        // catalogMore is allowed only at a full catalog of 100, and candidates cannot outnumber
        // the catalog.
        protocol(checkedMs > 0 && catalogSize in 0..100 && (!catalogMore || catalogSize == 100) &&
                candidates.size <= 5 && candidates.size <= catalogSize)
        // A hint is required exactly when nothing matched: zero candidates need one, any candidate
        // forbids it.
        protocol(candidates.isEmpty() == (unmatchedHint != null))
        unmatchedHint?.let { workshopText(it, 200) }
        val releases = candidates.map { it.release.releaseId }
        // Release ids must be unique and candidates ordered by descending score.
        protocol(releases.distinct().size == candidates.size && candidates.zipWithNext()
            .all { (left, right) -> left.score >= right.score })
    }
}
