/*
 * Supplies publish pipelines to code that expects a () -> PublishPipeline function, building them
 * from the stored Context and PeerConnectionFactory.
 */
package com.galnolix.armrtc.v2

import android.content.Context
import com.galnolix.armrtc.v2.publish.DefaultPublishPipeline
import com.galnolix.armrtc.v2.publish.PublishPipeline
import org.webrtc.PeerConnectionFactory

// ====================================================================
// 内部 helper class
// ====================================================================

/**
 * 以 `() -> PublishPipeline` 形式提供推流管线：每次调用新建一个
 * 720x1280 的 [DefaultPublishPipeline]（外部转化为 [PublishPipeline] 类型）。
 */
internal class PublishPipelineFactory(private val context: Context, private val factory: PeerConnectionFactory) : () -> PublishPipeline {
    /**
     * Each call returns a new pipeline with a fixed 720 by 1280 display size, so instances are not
     * cached or shared.
     */
    override fun invoke(): PublishPipeline = DefaultPublishPipeline(context, factory, displayWidth = 720, displayHeight = 1280)
}
