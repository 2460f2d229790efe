/*
 * Holds a list of recording strings and a cursor that may be null.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeProgramSources(val recordings: List<String>, val cursor: String?)
