/*
 * Callback delivering a preload outcome as an integer code and message.
 */
package com.galnolix.armrtc.v2.innerapi

interface PreLoadListener {
    fun onLoad(code: Int, msg: String)
}
