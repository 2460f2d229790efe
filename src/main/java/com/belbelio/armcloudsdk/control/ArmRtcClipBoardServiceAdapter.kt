/*
 * Adapts the galnolix armrtc clipboard manager to the SDK's own IClipBoardServiceManager
 * interface. Every call is forwarded unchanged to the wrapped delegate, and the listener type is
 * bridged between the two packages.
 */
package com.belbelio.armcloudsdk.control

import com.belbelio.armcloudsdk.innerapi.IClipBoardListener
import com.belbelio.armcloudsdk.innerapi.IClipBoardServiceManager

internal class ArmRtcClipBoardServiceAdapter(
    private val delegate: com.galnolix.armrtc.v2.innerapi.IClipBoardServiceManager,
) : IClipBoardServiceManager {
    override fun enableClipboardCloudPhoneSync(isEnable: Boolean) {
        delegate.enableClipboardCloudPhoneSync(isEnable)
    }

    override fun enableClipboardLocalPhoneSync(isEnable: Boolean) {
        delegate.enableClipboardLocalPhoneSync(isEnable)
    }

    override fun sendClipBoardMessage(data: String) {
        delegate.sendClipBoardMessage(data)
    }

    override fun setBoardSyncClipListener(iClipBoardListener: IClipBoardListener) {
        // Each call makes a new anonymous listener and hands it to the delegate, so the delegate
        // holds this wrapper and never the caller's own listener object.
        delegate.setBoardSyncClipListener(object : com.galnolix.armrtc.v2.innerapi.IClipBoardListener {
            override fun onClipBoardMessageReceived(data: String) {
                iClipBoardListener.onClipBoardMessageReceived(data)
            }
        })
    }
}
