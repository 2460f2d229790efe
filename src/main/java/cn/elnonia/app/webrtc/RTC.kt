package cn.elnonia.app.webrtc

/**
 * Entry of the app's WebRTC layer. Its log lines go to the logger set here; until one is set
 * they are dropped.
 */
object RTC {
    @Volatile
    private var logger: ILogger? = null

    fun setLogger(logger: ILogger) {
        this.logger = logger
    }

    fun d(tag: String, msg: String) {
        logger?.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        logger?.e(tag, msg)
    }
}
