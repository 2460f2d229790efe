/*
 * Suspend callable that stops the given session when it is invoked.
 */
package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.session.SessionManager

private class SessionStopAction(private val session: SessionManager) {
    suspend operator fun invoke() {
        session.stop()
    }
}
