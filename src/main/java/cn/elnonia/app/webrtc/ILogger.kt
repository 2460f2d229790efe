package cn.elnonia.app.webrtc

/**
 * Log sink of the app's WebRTC layer, handed to [RTC.setLogger].
 */
interface ILogger {
    fun d(tag: String, msg: String)

    fun e(tag: String, msg: String)
}
