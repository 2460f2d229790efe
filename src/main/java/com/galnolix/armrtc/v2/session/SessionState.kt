/*
 * Models the session lifecycle as a closed set of states; only Failed carries data, its cause.
 */
package com.galnolix.armrtc.v2.session

/**
 * 会话层状态机。
 */
internal sealed class SessionState {
    object Disconnected : SessionState()
    object Connecting : SessionState()
    object Negotiating : SessionState()
    object Streaming : SessionState()
    data class Failed(val cause: Throwable) : SessionState()

    /** 映射到云手机状态值 */
    fun toCloudPhoneState(): Int = when (this) {
        Disconnected -> 5
        /**
         * Connecting and Negotiating both map to 3, so the integer cannot tell them apart.
         */
        Connecting -> 3
        Negotiating -> 3
        Streaming -> 4
        is Failed -> 5
    }
}
