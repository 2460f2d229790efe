/*
 * Validates a feedback vote and its optional reason, sending each rule through protocol.
 */
package cn.elnonia.app.aiassistant.runtimev2

internal fun feedbackVote(type: String?, reason: String?) {
    protocol(type == null || type in setOf("like", "dislike"))
    // A reason is only allowed alongside a vote type.
    protocol(type != null || reason == null)
    reason?.let {
        // The length counts UTF-16 units, so 200 emoji pairs exceed it.
        protocol(it.isNotBlank() && it.length in 1..200 && it.none { value -> value.code < 0x20 || value.code == 0x7f })
        var index = 0
        while (index < it.length) {
            val high = it[index]
            if (high.isHighSurrogate()) {
                // A reason ending in a lone high surrogate fails here.
                protocol(index + 1 < it.length && it[index + 1].isLowSurrogate())
                index += 2
                continue
            }
            protocol(!high.isLowSurrogate())
            index += 1
        }
    }
}
