/*
 * Supplies an OkHttp event listener factory whose listener is EventListener.NONE for every call.
 */
package cn.elnonia.app.service

import okhttp3.EventListener

object OkHttpListener {

    private const val TAG = "OkHttpListener"

    fun get(): EventListener.Factory {
        return EventListener.Factory {
            EventListener.NONE
        }
    }
}
