/*
 * Carries a fetched access token and its expiry, both optional, plus a required base URL.
 */
package com.galnolix.armrtc.v2.auth

data class AccessTokenValue(
    val token: String? = null,
    val expiresAtMs: Long? = null,
    val baseUrl: String,
)
