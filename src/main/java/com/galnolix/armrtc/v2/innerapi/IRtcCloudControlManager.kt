package com.galnolix.armrtc.v2.innerapi

/**
 * 云渲染控制类
 */
interface IRtcCloudControlManager {

    /**
     *  获取当前连接的状态
     */
    fun getState(): Int

    /**
     * 停止播放
     */
    fun stop()

    /**
     * 恢复播放，使用暂停后才用该接口
     */
    fun resumePlay()
    /**
     * 暂停播放 ，调用此接口，不会释放引擎，当收到消息提醒后可以调用恢复播放
     */
    fun pause()
// ----------------------------RTC SDK 接口------------------ //
    /**
     * 本地主动推送音视频流
     * @param isPush true:推流，false:不推流
     */
    fun publishAudioAndVideoStream(isPush: Boolean)

    /**
     * 本地主动推送视频流
     * @param isPush true:推流，false:不推流
     */
    fun publishVideoStream(isPush: Boolean)

    /**
     * 本地主动推送音频流
     * @param isPush true:推流，false:不推流
     */
    fun publishAudioStream(isPush: Boolean)

    /**
     * 开启/关闭视频采集
     */
    fun videoCapture(isOpen: Boolean)

    /** 开启/关闭音频采集 */
    fun audioCapture(isOpen: Boolean)

    /**
     * 本地视频是否静音
     * @param isMute true:静音
     */
    fun muteVideo(isMute: Boolean)

    /**
     * 音频是否静音
     * @param isMute true:静音
     */
    fun muteAudio(isMute: Boolean)

    /**
     * 切换前后摄像头
     * @param isBack 是否后置摄像头
     */
    fun switchCamera(isBack: Boolean)

    /**
     * 发送房间消息
     * @param msg 消息内容
     */
    fun sendRoomMessage(msg: String)

    /**
     * 发送用户消息
     * @param userId 用户id
     * @param msg 消息内容
     */
    fun sendUserMessage(userId: String, msg: String)
}
