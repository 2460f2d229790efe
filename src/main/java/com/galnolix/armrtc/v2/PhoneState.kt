package com.galnolix.armrtc.v2

/** Values of ArmRtc2Client's phone state (see getStatus). */
object PhoneState {
    /** No session was started or the client is idle. */
    const val CALL_STATE_IDLE = 1
}
