/*
 * One result line; the card adds the detail on a new line only when it is not blank.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeBusinessResultRow(val title: String, val detail: String)
