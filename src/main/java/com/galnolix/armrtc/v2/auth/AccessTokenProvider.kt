package com.galnolix.armrtc.v2.auth

/** Supplies access tokens on request. */
interface AccessTokenProvider {
    /**
     * Suspending, so call it from a coroutine; currentToken may be null.
     */
    suspend fun fetch(context: AccessTokenRequestContext): AccessTokenValue
}
