package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.http.StreamApi
import com.galnolix.armrtc.v2.http.VirtualPublishSessionResponse
import com.galnolix.armrtc.v2.http.VirtualPublishSourceMetadata

// ====================================================================
// 内部 helper
// ====================================================================

/**
 * [StreamApi.virtualPublishSession] 的 suspend 包装 helper。
 *
 * 参数原样透传，响应原样返回。
 */
internal suspend fun StreamApi.requestVirtualPublishSession(
    appId: String,
    sign: String,
    instanceId: String,
    metadata: VirtualPublishSourceMetadata
): VirtualPublishSessionResponse =
    virtualPublishSession(
        appId,
        sign,
        instanceId,
        metadata
    )
