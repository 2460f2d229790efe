/*
 * Requires a value of exactly 64 lowercase hexadecimal characters.
 */
package cn.elnonia.app.aiassistant.runtimev2

fun programHash(value: String) {
    protocol(Regex("[0-9a-f]{64}").matches(value))
}
