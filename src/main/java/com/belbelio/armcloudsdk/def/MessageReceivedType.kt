/*
 * Keeps the type tags for received messages as string constants in the companion of a source-only
 * annotation. The annotation has no members of its own and is dropped at compile time, so at
 * runtime only the constants exist.
 */
package com.belbelio.armcloudsdk.def

/**
 * Events from client
 */
@Retention(AnnotationRetention.SOURCE)
annotation class MessageReceivedType {
    /**
     * Each value is an exact, case-sensitive string, and the styles are mixed: "userjoin" and
     * "stopflow" are lowercase, while "videoControl" is camelCase. A match has to use these
     * strings exactly as written.
     */
    companion object {

        //callBack
        const val TYPE_CALL_BACK = "callBack"

        //message
        const val TYPE_MESSAGE = "message"

        //OPEN_VIDEO
        const val TYPE_OPEN_VIDEO = "videoControl"

        //OPEN_AUDIO
        const val TYPE_OPEN_AUDIO = "audioControl"

        //UserJoin
        const val TYPE_USER_JOIN = "userjoin"

        //Stop
        const val TYPE_STOP_FLOW = "stopflow"

        //location
        const val TYPE_LOCATION = "locationControl"

        //TYPE_VIBRATOR
        const val TYPE_VIBRATOR = "vibratorControl"

        //TYPE_REFRESH_UI_TYPE
        const val TYPE_REFRESH_UI_TYPE = "refreshUiType"

        //TYPE_SENSOR_CONTROL
        const val TYPE_SENSOR = "sensorControl"

        //TENCENT_SDK_INIT_STATUS
        const val TYPE_TENCENT_INIT = "initialized"

        //INPUT_CHANGE
        const val TYPE_INPUT_ADB = "inputAdb"

        //INPUT_STATE
        const val TYPE_INPUT_STATE = "inputState"

        //CLIPBOARD
        const val TYPE_CLIPBOARD = "clipboard"

        /**
         * open audio and video
         */
        const val TYPE_OPEN_VIDEO_AND_AUDIO = "videoAndAudioControl"
    }
}
