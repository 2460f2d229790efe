package com.galnolix.armrtc.v2.publish

/** Local media whose permission a publish needs; reported to the permission-denied callback. */
object VirtualPublishInboundCommand {
    const val PROPERTY_MIC = "microphone"
    const val PROPERTY_CAMERA = "camera"
}
