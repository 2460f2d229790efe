/*
 * The cause of a refresh, passed to the provider and logged.
 */
package com.galnolix.armrtc.v2.auth

enum class TokenRefreshReason {
    Initial,
    Http,
    WsConnect,
    WsReconnect,
    Unauthorized,
}
