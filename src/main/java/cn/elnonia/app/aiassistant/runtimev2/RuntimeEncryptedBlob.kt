/*
 * Reads and writes one optional string value; null is allowed both ways.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeEncryptedBlob {
    fun read(): String?
    fun write(value: String?)
}
