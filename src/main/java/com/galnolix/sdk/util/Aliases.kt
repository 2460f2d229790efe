package com.galnolix.sdk.util

typealias SdkLog = SdkLogger
typealias HttpCallback<T> = com.galnolix.sdk.core.OnHttpListener<T>

/** Logger holder of the Volcano callbacks (`TLog.Logger.d(...)`). */
object TLog {
    val Logger = SdkLogger
}
