/*
 * Orders matched workflows by confidence, highest first.
 */
package cn.elnonia.app.aiassistant

import kotlin.comparisons.compareValues

// 用途：send 中按 confidence 降序排序的比较器
internal class SendSortedByDescendingComparator : Comparator<MatchedWorkflow> {
    override fun compare(o1: MatchedWorkflow, o2: MatchedWorkflow): Int {
        // Comparing o2 to o1 reverses the natural order, so 0.9 sorts before 0.4.
        return compareValues(o2.confidence, o1.confidence)
    }
}
