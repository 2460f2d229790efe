/*
 * Four levels of stop evidence, declared from NONE to CONFIRMED.
 */
package cn.elnonia.app.aiassistant.runtimev2

enum class RuntimeStopProof { NONE, REQUESTED, UNCONFIRMED, CONFIRMED }
