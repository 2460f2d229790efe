/*
 * Wraps another comparator and settles only its ties by comparing id, higher id first.
 */
package cn.elnonia.app.aiassistant.runtimev2

private class HistoryThenIdDescending<T>(
  private val previous: Comparator<RuntimeTaskRecord>,
) : Comparator<RuntimeTaskRecord> {
  override fun compare(a: RuntimeTaskRecord, b: RuntimeTaskRecord): Int {
    val result = previous.compare(a, b)
    return when {
      // A nonzero result from previous always wins, so id decides only when previous reports a
      // tie.
      result != 0 -> result
      else -> compareValues(b.id, a.id)
    }
  }
}
