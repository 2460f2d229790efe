/*
 * Adapts the RTC engine's video sink so each frame is converted to NV21 and passed to the subclass
 * as a byte array, along with the frame's width and height.
 */
package com.galnolix.sdk.core

import com.ss.bytertc.engine.video.IVideoSink
import com.ss.bytertc.engine.video.VideoFrame
import java.nio.ByteBuffer

/**
 * [IVideoSink]流程
 */
abstract class Nv21FrameSink: IVideoSink {

    override fun getRenderElapse(): Int {
        return 0
    }
    override fun onFrame(videoFrame: VideoFrame) {
        val width: Int = videoFrame.width
        val height: Int = videoFrame.height
        val rgbBuffer: ByteBuffer = YuvConverter.videoFrameToNv21(videoFrame)
        getByteBuffer(rgbBuffer.array(),width,height)
    }

    /**
     * nv21帧回调
     */
    abstract fun getByteBuffer(rgb: ByteArray,width: Int, height: Int)
}
