/*
 * Orders existing task records so that those with the larger createdMs come first.
 */
package cn.elnonia.app.aiassistant.runtimev2

// 已有记录按创建时间降序排列。
private class OpenExistingCreatedDescending<T> : Comparator<RuntimeTaskRecord> {
  /**
   * Comparing b before a reverses the order; equal times give 0.
   */
  override fun compare(a: RuntimeTaskRecord, b: RuntimeTaskRecord): Int =
    compareValues(b.createdMs, a.createdMs)
}
