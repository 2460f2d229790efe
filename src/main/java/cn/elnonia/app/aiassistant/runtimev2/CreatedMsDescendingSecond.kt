/*
 * Orders task records newest first: b's createdMs is compared against a's, reversing natural
 * order.
 */
package cn.elnonia.app.aiassistant.runtimev2

private class CreatedMsDescendingSecond<T> : Comparator<RuntimeTaskRecord> {
    override fun compare(a: RuntimeTaskRecord, b: RuntimeTaskRecord): Int {
        return kotlin.comparisons.compareValues(b.createdMs, a.createdMs)
    }
}
