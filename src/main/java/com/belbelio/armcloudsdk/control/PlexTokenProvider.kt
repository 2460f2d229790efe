package com.belbelio.armcloudsdk.control

import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.auth.AccessTokenRequestContext
import com.galnolix.armrtc.v2.auth.AccessTokenValue

/**
 * Hands the PLEX v2 client the access token the app got for this phone (from its STS token or the
 * open API's room token). The SDK cannot mint tokens, so a refresh hands back the same token and
 * the server's verdict on it stands.
 */
class PlexTokenProvider(
    private val baseUrl: String,
    private val token: String?,
    /** Expiry in epoch milliseconds; 0 or less when unknown. */
    private val expiresAtMs: Long,
) : AccessTokenProvider {
    override suspend fun fetch(context: AccessTokenRequestContext): AccessTokenValue =
        AccessTokenValue(
            token = token?.takeIf { it.isNotBlank() },
            expiresAtMs = expiresAtMs.takeIf { it > 0 },
            baseUrl = baseUrl,
        )
}
