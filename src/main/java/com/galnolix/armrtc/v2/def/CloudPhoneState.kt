/*
 * Lifecycle states of a cloud phone, numbered 1 to 5: uninitialized, initialized, start command
 * sent, running and stopped.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class CloudPhoneState {
    companion object {
        const val STATE_UN_INIT = 1  //未初始化
        const val STATE_INIT_SUCCESS = 2  //初始化成功
        const val STATE_START = 3  //已发送启动命令
        const val STATE_RUN = 4  //运行状态
        const val STATE_STOP = 5 //停止状态
    }
}
