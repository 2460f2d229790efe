/*
 * Implements IMessageChannel as a single object that stores a receiver but never calls it, and
 * turns every send into a message passed to ArmLogUtil.w.
 */
package com.galnolix.armrtc.v2.internal

import com.galnolix.armrtc.v2.innerapi.IMessageChannel
import com.galnolix.armrtc.v2.util.ArmLogUtil

/**
 * IMessageChannel 的 stub：receiver 仅保存在内存中，发送为 no-op。
 */
object MessageChannelStub : IMessageChannel {
    private const val TAG = "MessageChannelStub"

    @Volatile
    private var listener: IMessageChannel.IMessageReceiver? = null

    /**
     * The field is volatile, so a receiver set on one thread is visible to others. Each call
     * replaces the previous receiver, and null clears it.
     */
    override fun setMessageListener(listener: IMessageChannel.IMessageReceiver?) {
        this.listener = listener
        ArmLogUtil.w(TAG, "setMessageListener registered, but plex roomBroadcast routing pending M9")
    }

    override fun sendMessage(
        type: Int,
        data: String,
        binderService: String,
        packageName: String,
    ) {
        ArmLogUtil.w(
            TAG,
            "sendMessage(type=$type, len=${data.length}, binder=$binderService, pkg=$packageName) " +
                "— plex roomMessage cannot carry binderService/packageName, no-op",
        )
    }
}
