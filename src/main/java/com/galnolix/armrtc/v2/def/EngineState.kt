/*
 * Engine availability flags: 1 when usable, 2 after the service terminates.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class EngineState {
    companion object {
        const val STATE_AVAILABLE = 1    //可用
        const val STATE_UN_AVAILABLE = 2     //不可用（服务终止）
    }
}
