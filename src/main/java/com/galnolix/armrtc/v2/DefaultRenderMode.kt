package com.galnolix.armrtc.v2

/** Render mode values of ArmRtc2Client beside the scaling modes 1..4. */
object DefaultRenderMode {
    /** Rendering switched off while the picture is not shown. */
    const val HIDDEN = 0

    /** The default scaling mode (aspect fit). */
    const val DEFAULT = 2
}
