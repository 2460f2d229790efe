/*
 * Publish-side contract: prepareOffer maps the requested camera, audio and facing flags to an
 * offer SDP with source metadata, and applyAnswer takes the answer SDP.
 */
package com.galnolix.armrtc.v2.publish

import com.galnolix.armrtc.v2.http.VirtualPublishSourceMetadata

/**
 * 发布侧最小接口：生成 offer、应用 answer、关闭管线。
 */
interface PublishPipeline {
    data class PrepareResult(
        val offerSdp: String,
        val source: VirtualPublishSourceMetadata,
    )

    suspend fun prepareOffer(
        cameraRequested: Boolean,
        audioRequested: Boolean,
        cameraFrontRequested: Boolean?,
    ): PrepareResult

    suspend fun applyAnswer(answerSdp: String)

    fun close()
}
