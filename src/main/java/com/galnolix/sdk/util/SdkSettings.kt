/*
 * Process-wide session values; reset clears the times, token and session id but keeps osName.
 */
package com.galnolix.sdk.util

object SdkSettings {

    var startTimeMillis: Long = 0
    var stopTimeMillis: Long = 0

    var deviceToken: String? = ""
    var sessionId: String = ""

    var osName: String = "android"

    fun reset() {
        startTimeMillis = 0
        stopTimeMillis = 0

        deviceToken = ""
        sessionId = ""
    }
}
