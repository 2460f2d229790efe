/*
 * Holds wire-format guards that return their input unchanged once it passes.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal fun workshopHash(value: String): String {
    protocol(value.matches(Regex("[a-f0-9]{64}")))
    return value
}

internal fun workshopText(value: String, maximum: Int, empty: Boolean = false): String {
    // Text must fit the maximum, contain no C0 controls or DEL, and be non-blank unless empty is
    // allowed.
    protocol((empty || value.any { !it.isWhitespace() && it != '\u0085' }) &&
        value.length <= maximum && value.none { it.code < 0x20 || it == '\u007f' })
    // Reject unpaired surrogates.
    var index = 0
    // Each high surrogate must be followed by a low one, and a lone low surrogate fails.
    while (index < value.length) {
        val character = value[index++]
        if (Character.isHighSurrogate(character)) {
            protocol(index < value.length && Character.isLowSurrogate(value[index++]))
        } else protocol(!Character.isLowSurrogate(character))
    }
    return value
}
