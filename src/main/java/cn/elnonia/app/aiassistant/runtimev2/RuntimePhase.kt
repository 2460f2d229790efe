/*
 * Phases the runtime can be in, from preparing to tracking.
 */
package cn.elnonia.app.aiassistant.runtimev2

enum class RuntimePhase {
  PREPARING,
  PREPARE_UNCONFIRMED,
  READY,
  SUBMITTING,
  TRACKING,
}
