/*
 * Lookup uses each entry's key in the edits map rather than edit.stepIdx, and the result keeps the
 * input's order.
 */
package cn.elnonia.app.workshop.review

/**
 * 给 targetRuleId 为空的锚点编辑补上 targetRuleId：按 stepIdx 找到对应步骤，取其非空白的 targetRuleId。
 */
object AnchorEditRuleBinder {

    fun rebind(edits: Map<Int, AnchorEdit>, steps: List<StepDraft>): Map<Int, AnchorEdit> {
        if (edits.isEmpty()) return edits
        // If several steps share an idx, toMap keeps the rule id of the last one.
        val stepIdxToRuleId = steps
            .mapNotNull { step -> step.targetRuleId?.takeIf { it.isNotBlank() }?.let { step.idx to it } }
            .toMap()
        val out = LinkedHashMap<Int, AnchorEdit>()
        for ((idx, edit) in edits) {
            val resolved = if (edit.targetRuleId.isBlank()) {
                // edit::copy receives the rule id as its first argument, targetRuleId.
                stepIdxToRuleId[idx]?.let(edit::copy) ?: edit
            } else edit
            out[idx] = resolved
        }
        return out
    }
}
