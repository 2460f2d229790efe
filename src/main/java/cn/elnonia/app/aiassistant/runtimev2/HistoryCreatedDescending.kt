/*
 * Orders task records by createdMs so that newer records sort first.
 */
package cn.elnonia.app.aiassistant.runtimev2

// 历史列表按创建时间降序排列。
private class HistoryCreatedDescending<T> : Comparator<RuntimeTaskRecord> {
  /**
   * Comparing b before a reverses the natural order; equal times give 0.
   */
  override fun compare(a: RuntimeTaskRecord, b: RuntimeTaskRecord): Int =
    compareValues(b.createdMs, a.createdMs)
}
