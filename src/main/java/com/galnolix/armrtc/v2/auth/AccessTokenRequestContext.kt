package com.galnolix.armrtc.v2.auth

/** Context passed to [AccessTokenProvider] when a token is requested. */
data class AccessTokenRequestContext(
    val reason: TokenRefreshReason,
    val forceRefresh: Boolean,
    val currentToken: String?,
)
