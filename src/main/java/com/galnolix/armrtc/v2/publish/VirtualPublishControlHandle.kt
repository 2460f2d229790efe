package com.galnolix.armrtc.v2.publish

/**
 * 虚拟云机发布控制的最小接口。
 *
 * [VirtualPublishObserver] 通过本接口下发 start / stop / markIncomingKick / isPublishing 等操作。
 */
interface VirtualPublishControlHandle {
    val isPublishing: Boolean
    /**
     * Defaults to null, so the observer never treats a claim as its own echo.
     */
    val localUid: String? get() = null

    suspend fun start(
        cameraRequested: Boolean,
        audioRequested: Boolean,
        cameraFrontRequested: Boolean?,
    )

    suspend fun stop()

    /** 远端 `virtualInjectClaim` 踢出本端时调用;默认直接 [stop]。 */
    suspend fun stopByKick() {
        stop()
    }

    /**
     * The default release only stops publishing.
     */
    suspend fun release() {
        stop()
    }

    /**
     * [VirtualPublishObserver] 在"未 publishing 时收到 claim"分支调用本方法登记踢出意图。
     * 默认空实现。
     */
    fun markIncomingKick() {}

    /** A publish attempt failed before it could start; the default ignores it. */
    fun reportPublishFailure(cause: Throwable) {}
}
