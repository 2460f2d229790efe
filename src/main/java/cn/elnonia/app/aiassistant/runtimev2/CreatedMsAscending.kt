/*
 * Orders task records by createdMs, oldest first; equal times compare as zero.
 */
package cn.elnonia.app.aiassistant.runtimev2

private class CreatedMsAscending<T> : Comparator<RuntimeTaskRecord> {
    override fun compare(a: RuntimeTaskRecord, b: RuntimeTaskRecord): Int {
        return kotlin.comparisons.compareValues(a.createdMs, b.createdMs)
    }
}
