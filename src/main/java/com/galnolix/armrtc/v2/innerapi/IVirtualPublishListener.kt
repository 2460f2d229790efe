/*
 * Listener for a virtual publish session: start with room, stream and owner ids, stop with a
 * reason, and error codes.
 */
package com.galnolix.armrtc.v2.innerapi

/**
 * 虚拟推流事件监听。
 */
interface IVirtualPublishListener {
    /** 推流开始。 */
    fun onPublishStarted(roomId: String, streamId: String, ownerUid: String)

    /** 推流停止（reason 为停止原因，detail 为详情）。 */
    fun onPublishStopped(reason: Int, detail: String?)

    /** 推流失败。 */
    fun onPublishError(code: String, message: String)

    /** 续租信息（ownerUid/ownerEpoch）。 */
    @Deprecated("ownerEpoch 已废弃 (plex 02ed17f4)。互斥改为 kick 机制 → 关注 onPublishStopped(KICKED)",
        level = DeprecationLevel.WARNING)
    /**
     * WARNING level means existing callers still compile, only with a deprecation warning.
     */
    fun onLeaseRenewed(ownerUid: String, ownerEpoch: Long)
}
