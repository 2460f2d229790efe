/*
 * Record describing a program: identity, recording, hash, manifest, creation time, segments,
 * parameters and notes.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeProgram(
  val id: String,
  val recording: String,
  val sourceHash: String,
  val manifest: String,
  val createdMs: Long,
  val segments: Int,
  val parameters: Map<String, String>,
  val notes: List<String>,
)
