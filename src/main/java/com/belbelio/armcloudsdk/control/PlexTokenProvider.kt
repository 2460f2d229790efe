package com.belbelio.armcloudsdk.control

import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.auth.AccessTokenRequestContext
import com.galnolix.armrtc.v2.auth.AccessTokenValue
import com.galnolix.armrtc.v2.auth.TokenRefreshReason
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hands the PLEX v2 client the access token the app got for this phone (from its STS token or the
 * open API's room token). The SDK cannot mint tokens, so the server judges the token: once it
 * refused it (a forced refresh), [onExpired] is told once and every later fetch fails, so the app
 * gets a new token and starts again. A token only past its expiry is still handed out, so the
 * teardown of its stream still reaches the server.
 */
class PlexTokenProvider(
    private val baseUrl: String,
    private val token: String?,
    /** Expiry in epoch milliseconds; 0 or less when unknown. */
    private val expiresAtMs: Long,
    private val onExpired: () -> Unit = {},
) : AccessTokenProvider {
    private val expired = AtomicBoolean(false)

    override suspend fun fetch(context: AccessTokenRequestContext): AccessTokenValue {
        val refused = context.reason == TokenRefreshReason.Unauthorized
        if (refused && expired.compareAndSet(false, true)) onExpired()
        check(!expired.get()) { "token expired" }
        return AccessTokenValue(
            token = token?.takeIf { it.isNotBlank() },
            expiresAtMs = expiresAtMs.takeIf { it > 0 },
            baseUrl = baseUrl,
        )
    }
}
