/*
 * Location source mode: 0 is automatic, 1 is a manually set position.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class LocationMode {
    companion object {
        const val MODE_AUTO = 0  //自动
        const val MODE_MANUAL = 1  //手动
    }
}
