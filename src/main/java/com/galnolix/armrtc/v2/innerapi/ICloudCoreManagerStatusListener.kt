/*
 * Listener interface whose only callback signals that the engine has become ready.
 */
package com.galnolix.armrtc.v2.innerapi

interface ICloudCoreManagerStatusListener {

    /**
     * rtc引擎已经准备好后回调
     */
    fun onPrepared()

}
