package com.galnolix.armrtc.v2.admin

/** Injection mode and the raw string value it maps to. */
enum class InjectMode(val raw: String) {
    Video("video"),
    Audio("audio"),
    Picture("picture"),
    Virtual("virtual"),
    ;

    companion object {
        /**
         * Exact, case-sensitive match on raw; unknown strings return null instead of throwing.
         */
        fun fromRaw(raw: String): InjectMode? = entries.firstOrNull { it.raw == raw }
    }
}
