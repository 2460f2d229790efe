/*
 * Pairs a media ref with its decoded image bytes; equality and hashing compare array contents, and
 * toString never prints the bytes.
 */
package cn.elnonia.app.aiassistant.runtimev2

data class RuntimeTaskMediaBody(val media: RuntimeTaskMediaRef, val bytes: ByteArray) {
    override fun toString(): String = "RuntimeTaskMediaBody[private image redacted]"

    override fun equals(other: Any?): Boolean =
        this === other || other is RuntimeTaskMediaBody && media == other.media && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = 31 * media.hashCode() + bytes.contentHashCode()
}
