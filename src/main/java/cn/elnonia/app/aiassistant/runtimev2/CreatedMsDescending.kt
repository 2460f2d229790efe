/*
 * Orders task records by createdMs, newest first, by swapping the compareValues arguments.
 */
package cn.elnonia.app.aiassistant.runtimev2

private class CreatedMsDescending<T> : Comparator<RuntimeTaskRecord> {
    override fun compare(a: RuntimeTaskRecord, b: RuntimeTaskRecord): Int {
        return kotlin.comparisons.compareValues(b.createdMs, a.createdMs)
    }
}
