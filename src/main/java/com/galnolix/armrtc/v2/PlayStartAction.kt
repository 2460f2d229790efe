/*
 * Starts a play session by passing the configured stream type and the client's current effective
 * quality levels to the session manager. A first-delivery action and a recovery error handler,
 * both tied to the caller's coroutine scope, go with them.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.innerapi.IPlayerListener
import com.galnolix.armrtc.v2.session.SessionManager
import kotlinx.coroutines.CoroutineScope

private class PlayStartAction(
    private val config: ArmRtc2Config,
    private val client: ArmRtc2Client,
    private val playListener: IPlayerListener?,
    private val session: SessionManager,
) {
    /**
     * Quality is read from the client when this runs, so changing the effective quality afterwards
     * does not change this start.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Falls back to the client's own listener when play() got none.
        session.start(
            config.mBuilder.streamType,
            client.effectiveQuality.fpsLevel,
            client.effectiveQuality.bitrateLevel,
            playListener ?: client.playerListener,
            client.effectiveQuality.resolutionLevel,
            PlayFirstDeliveredAction(client),
            PlayRecoveryErrorHandler(client, scope),
            client.effectiveQuality.customQuality,
        )
    }
}

/**
 * Starts the session of one play() in this coroutine scope.
 */
internal suspend fun CoroutineScope.runPlay(
    config: ArmRtc2Config,
    client: ArmRtc2Client,
    playListener: IPlayerListener?,
    session: SessionManager,
) = PlayStartAction(config, client, playListener, session)(this)
