/*
 * Kinds a runtime message can be: pending, answer, clarification or operation.
 */
package cn.elnonia.app.aiassistant.runtimev2

enum class RuntimeMessageKind {
  PENDING,
  ANSWER,
  CLARIFICATION,
  OPERATION,
}
