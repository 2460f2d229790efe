package com.belbelio.armcloudsdk.config

/** Build switches of the SDK. */
object BuildConfig {
    object Flags {
        /** Whether this phone's clipboard text is sent to the cloud phone. */
        var localClip: Boolean = true
    }
}
