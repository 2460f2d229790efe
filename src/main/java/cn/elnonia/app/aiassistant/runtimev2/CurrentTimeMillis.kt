/*
 * Supplies the current wall-clock time in milliseconds as a plain Long-returning function.
 */
package cn.elnonia.app.aiassistant.runtimev2

private object CurrentTimeMillis : () -> Long {

  override fun invoke(): Long = System.currentTimeMillis()
}
