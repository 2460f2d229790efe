package com.galtator

import com.galnolix.armrtc.v2.innerapi.ICloudCoreManagerStatusListener
import com.tencent.mars.xlog.Log

/**
 * Told by GalnoLixEngine.prepare when the cloud-phone engine is ready.
 */
class GalnoLixSdkInitListener : ICloudCoreManagerStatusListener {
    override fun onPrepared() {
        Log.i("GalnoLixSdkInitListener", "GalnoLixEngine prepared")
    }
}
