/*
 * Adapts the RTC engine's video sink callback so that subclasses get each frame as an NV21 byte
 * array along with its width and height.
 */
package com.galnolix.sdk.volcano

import com.galnolix.sdk.core.YuvConverter
import com.ss.bytertc.engine.video.IVideoSink
import com.ss.bytertc.engine.video.VideoFrame

abstract class VideoFrameSink : IVideoSink {

    abstract fun onFrameData(data: ByteArray, width: Int, height: Int)

    override fun onFrame(videoFrame: VideoFrame) {
        val width = videoFrame.width
        val height = videoFrame.height
        val buffer = YuvConverter.videoFrameToNv21(videoFrame)
        val dataArray = buffer!!.array()
        onFrameData(dataArray, width, height)
    }

    /**
     * Reports zero render time for every frame.
     */
    override fun getRenderElapse(): Int {
        return 0
    }
}
