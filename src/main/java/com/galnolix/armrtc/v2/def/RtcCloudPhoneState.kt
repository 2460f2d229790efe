/*
 * Playback states of the RTC cloud phone stream, numbered 1 to 8. They cover pausing or playing
 * the whole stream, or only its audio or video.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class RtcCloudPhoneState {
    companion object {
        const val STATE_UN_START = 1  //未开启
        const val STATE_PAUSE_STREAM = 2 //停止拉流（后台）
        const val STATE_PLAY_STREAM = 3  //开启拉流（前台）
        const val STATE_PAUSE_AUDIO = 4  //暂停音频播放
        const val STATE_PAUSE_VIDEO = 5  //暂停视频渲染
        const val STATE_PLAY_AUDIO = 6  //播放音频
        const val STATE_PLAY_VIDEO = 7  //播放视频
        /**
         * Distinct from CloudPhoneState.STATE_STOP, which is 5.
         */
        const val STATE_STOP = 8  //停止
    }
}
