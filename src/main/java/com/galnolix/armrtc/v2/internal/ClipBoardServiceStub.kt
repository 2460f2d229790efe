/*
 * Satisfies the clipboard service interface with operations that only log a warning. A listener
 * passed in is stored, but nothing here ever invokes it.
 */
package com.galnolix.armrtc.v2.internal

import com.galnolix.armrtc.v2.innerapi.IClipBoardListener
import com.galnolix.armrtc.v2.innerapi.IClipBoardServiceManager
import com.galnolix.armrtc.v2.util.ArmLogUtil

/**
 * 剪贴板 stub：plex 后端当前不下发剪贴板事件。所有动作 no-op + warn。
 */
object ClipBoardServiceStub : IClipBoardServiceManager {

    private const val TAG = "ClipBoardStub"

    /**
     * Only the setter writes this field, and no member reads it.
     */
    @Volatile private var listener: IClipBoardListener? = null

    override fun setBoardSyncClipListener(iClipBoardListener: IClipBoardListener) {
        // 接受 listener 但不会被触发
        listener = iClipBoardListener
        ArmLogUtil.w(TAG, "setBoardSyncClipListener registered, but plex backend has no clipboard event yet")
    }

    override fun sendClipBoardMessage(data: String) {
        ArmLogUtil.w(TAG, "sendClipBoardMessage(len=${data.length}) not supported by plex backend, no-op")
    }

    /**
     * The requested state is logged and discarded, as it is for the cloud-side toggle below.
     */
    override fun enableClipboardLocalPhoneSync(isEnable: Boolean) {
        ArmLogUtil.w(TAG, "enableClipboardLocalPhoneSync($isEnable) not supported, no-op")
    }

    override fun enableClipboardCloudPhoneSync(isEnable: Boolean) {
        ArmLogUtil.w(TAG, "enableClipboardCloudPhoneSync($isEnable) not supported, no-op")
    }
}
