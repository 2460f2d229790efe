/*
 * Immutable value holding a recording, its hash, blocker strings and two counts.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeProgramSource(val recording: String, val hash: String, val blockers: List<String>, val nodes: Int, val segments: Int)
