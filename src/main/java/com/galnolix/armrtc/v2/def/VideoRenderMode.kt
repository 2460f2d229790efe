/*
 * A source-retained annotation that groups four integer render-mode constants, numbered 1 to 4;
 * only the constants remain after compilation.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class VideoRenderMode {
    companion object {
        const val VIDEO_RENDER_MODE_COVER = 1
        const val VIDEO_RENDER_MODE_FIT = 2
        const val VIDEO_RENDER_MODE_FILL = 3
        const val VIDEO_RENDER_MODE_FILL_PRIMARY = 4
    }
}
