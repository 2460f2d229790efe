/*
 * Masks secret values in HTTP log text before it is written.
 */
package cn.elnonia.app.helper.log

object HttpLogRedactor {
    private val jsonSecret = Regex(
        """(?i)("(?:access_?token|refresh_?token|token|security_?token|ak|sk|api_?key)"\s*:\s*")(?:\\.|[^"\\])*+(")""",
    )
    private val headerSecret = Regex(
        """(?im)^(\s*(?:authorization|proxy-authorization|token|x-api-key|cookie|set-cookie)\s*:[ \t]*)[^\r\n]*""",
    )

    /**
     * JSON values are masked first, then whole header values, keeping the key and quotes.
     */
    fun redact(message: String): String = headerSecret.replace(
        jsonSecret.replace(message, "$1[REDACTED]$2"),
        "$1[REDACTED]",
    )
}
