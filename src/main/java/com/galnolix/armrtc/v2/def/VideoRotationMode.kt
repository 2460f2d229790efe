/*
 * A source-retained annotation that holds two integer rotation-mode constants, EXTERNAL as 0 and
 * INTERNAL as 1.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class VideoRotationMode {
    companion object {
        const val EXTERNAL = 0
        const val INTERNAL = 1
    }
}
