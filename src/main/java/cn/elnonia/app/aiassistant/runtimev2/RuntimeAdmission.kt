/*
 * Lists the four admission states: pending, confirmed, rejected and not started.
 */
package cn.elnonia.app.aiassistant.runtimev2

enum class RuntimeAdmission { PENDING, CONFIRMED, REJECTED, NOT_STARTED }
