/*
 * Retained only in source, so it works as a compile-time marker. Its constants name callback
 * message kinds.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class CallBackMessageType {
    companion object {
        const val TYPE_SENT_LOCAL_LOCATION = "sentLocalLocation"
        const val TYPE_DEFINITION = "definition"
        const val TYPE_REMOTE_LOCATION_UPDATED = "remoteLocationUpdated"
    }
}
