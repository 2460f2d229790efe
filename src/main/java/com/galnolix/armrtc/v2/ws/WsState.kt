/*
 * Defines three singleton connection states; being sealed, a when over them needs no else branch.
 */
package com.galnolix.armrtc.v2.ws

sealed class WsState {
    object Disconnected : WsState()
    object Connecting : WsState()
    object Connected : WsState()
}
