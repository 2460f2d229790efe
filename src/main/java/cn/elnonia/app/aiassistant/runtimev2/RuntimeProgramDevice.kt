/*
 * Progress for one piece of equipment: completed out of count, plus a completion flag.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeProgramDevice(
  val equipment: String,
  val completed: Int,
  val count: Int,
  val complete: Boolean,
)
