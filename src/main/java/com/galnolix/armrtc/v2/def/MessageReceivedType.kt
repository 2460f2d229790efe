/*
 * String type tags for incoming messages. They cover input method, location, sensor, video and
 * audio, clipboard, vibration, UI refresh and callback traffic, plus stream stop, user join and
 * initialization events.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class MessageReceivedType {
    companion object {
        const val TYPE_INPUT_STATE = "inputState"   //输入法状态
        const val TYPE_LOCATION = "locationControl"  //位置控制
        const val TYPE_SENSOR = "sensorControl"  //传感器控制
        const val TYPE_OPEN_VIDEO = "videoControl" //视频控制
        const val TYPE_OPEN_AUDIO = "audioControl" //音频控制
        const val TYPE_CLIPBOARD = "clipboard"  //云机剪切板
        const val TYPE_INPUT_ADB = "inputAdb" //输入法adb
        const val TYPE_VIBRATOR = "vibratorControl"  //震动控制
        const val TYPE_REFRESH_UI_TYPE = "refreshUiType"  //刷新UI
        const val TYPE_CALL_BACK = "callBack"  //控制器回调
        const val TYPE_OPEN_VIDEO_AND_AUDIO = "videoAndAudioControl" //同时开启视频和音频
        /**
         * Unlike most tags, these two are all lowercase, so their exact spelling must be kept when
         * matching.
         */
        const val TYPE_STOP_FLOW = "stopflow"  // 停止拉流
        const val TYPE_USER_JOIN = "userjoin"  //用户进入房间
        /**
         * Marks that initialization has finished in merged-stream mode.
         */
        const val TYPE_TENCENT_INIT = "initialized"  //合流时初始化完成
        const val TYPE_MESSAGE = "message"
    }
}
