/*
 * String tags naming the media a stream carries: audio, video, both, or unknown.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class StreamType {
    companion object {
        const val TYPE_AUDIO = "audio"   //音频流
        const val TYPE_VIDEO = "video"   //视频流
        const val TYPE_BOTH = "both"  //视频流 + 音频流
        const val TYPE_UNKNOWN = "unknown"
    }
}
