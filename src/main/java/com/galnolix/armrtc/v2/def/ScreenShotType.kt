/*
 * Screenshot source selector: 0 captures locally, 1 on the cloud side.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class ScreenShotType {

    companion object {
        const val TYPE_LOCAL = 0 // 本地
        const val TYPE_CLOUD = 1 // 云端
    }
}
