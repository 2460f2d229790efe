/*
 * Feeds every session state into SessionStateCollector, keeping the client's streaming flag
 * current while collecting.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.SessionManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observeSessionState(session: SessionManager, client: ArmRtc2Client) {
    session.state.collect(SessionStateCollector(client))
}
