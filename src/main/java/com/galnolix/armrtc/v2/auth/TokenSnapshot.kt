/*
 * Holds a token, its optional expiry in epoch milliseconds and a base URL; empty() has neither
 * token nor expiry.
 */
package com.galnolix.armrtc.v2.auth

/**
 * SDK 内部使用的不可变 token 快照。
 */
data class TokenSnapshot(
    val token: String?,
    val expiresAtMs: Long?,
    val baseUrl: String,
) {
    companion object {
        fun empty(baseUrl: String): TokenSnapshot = TokenSnapshot(null, null, baseUrl)
    }
}
