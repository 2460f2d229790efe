/*
 * Holds the server's idle timeout in seconds, which is null when the field is absent.
 */
package cn.elnonia.app.helper

data class StreamIdleTimeoutResponse(
    val timeoutSeconds: Int? = null,
)
