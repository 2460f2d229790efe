package com.galnolix.armrtc.v2.innerapi

import com.galnolix.armrtc.v2.ArmRtc2Config
import com.galnolix.armrtc.v2.bean.SystemKeyStrokeEnum
import com.galnolix.armrtc.v2.bean.VideoDefinitionEnum

/**
 * Several getters below return nullable managers (local input, clipboard, location), so callers
 * must handle null. getMessageChannel is the only one that never returns null.
 */
interface ICloudControl {

    /** 播放配置  */
    fun play(config: ArmRtc2Config, playListener: IPlayerListener?)

    /** 设置消息监听  */
    fun setPlayListener(playerListener: IPlayerListener)

    //--------------------------------------------------------------------
    // 方法
    //--------------------------------------------------------------------
    /** 云机截屏
     * @param screenShotType 截屏类型
     */
    fun screenShot(screenShotType: Int)

    fun setScreenShotCallBack(screenShotCallBack: ScreenShotCallBack)

    /**
     * 执行 adb 命令
     * @param command 命令内容
     */
    fun executeAdbCommand(command: String)

    /**
     * The result arrives through IExecuteAdbCommandCallback, not as a return value of
     * executeAdbCommand.
     */
    fun setExecuteAdbCommandCallback(iExecuteAdbCommandCallback: IExecuteAdbCommandCallback)

    /**
     * 视频是否静音
     * @param mute true:静音
     */
    fun muteVideo(mute: Boolean)

    /**
     * 音频是否静音
     * @param isMute true:静音
     */
    fun muteAudio(isMute: Boolean)

    /** 开启摄像头 */
    fun enableCamera(isEnable: Boolean)

    /** 开启外部麦克 */
    fun enableMic(isEnable: Boolean)

    /**
     * 结束播放
     */
    fun stop()

    /**
     * 暂停播放，不会结束连接
     */
    fun pause()

    /**
     * 恢复播放
     */
    fun resumePlay()

    /**
     * 云机屏幕旋转
     * @param rotationType 旋转类型
     */
    fun rotate(rotationType: Int)

    /**
     * 电源，回门，返回
     * @param systemKeyStrokeEnum 按键枚举
     */
    fun sendKeyEvent(systemKeyStrokeEnum: SystemKeyStrokeEnum)

    /**
     * 设置云机画面填充模式
     *
     * @param renderMode 填充模式
     */
    fun updateVideoRenderMode(renderMode: Int)

    /**
     * 云机输入
     * @param inputTxt 输入的内容
     */
    fun sendInputText(inputTxt: String)

    /**
     * 添加云机消息回调
     */
    fun setStreamListener(streamListener: IStreamListener)

    //--------------------------------------------------------------------
    // 透传pad设置
    //--------------------------------------------------------------------
    /**
     * 设置云机设备旋转
     */
    fun setVideoRotationMode(mode: Int)

    /**
     * Takes three separate ids. The overload below takes one VideoDefinitionEnum instead; both
     * report through StreamProfileChangeCallBack.
     */
    fun videoStreamProfileId(definitionId: Int, frameRateId: Int, bitrateId: Int)

    fun videoStreamProfileId(videoDefinitionEnum: VideoDefinitionEnum)

    /** 设置推流类型  */
    fun streamType(type: String)

    /**
     * Both videoStreamProfileId overloads report their outcome here, whether the change succeeds
     * or fails.
     */
    fun setStreamProfileChangeCallBack(streamProfileChangeCallBack: StreamProfileChangeCallBack)

    /**
     * 设置自动回收时间
     * @param recycleTime 自动回收时间
     */
    fun autoRecycleTime(recycleTime: Int)

    /** 获取自动回收时间  */
    fun getAutoRecycleTime(): Int

    /** 自动回收时间回调  */
    fun setAutoRecycleTimeCallback(autoRecycleTimeCallback: SetAutoRecycleTimeCallback)

    /**
     * 切换前后摄像头
     */
    fun switchCamera(isBack: Boolean)

    /**
     * 设置定位服务模式
     * @param mode 定位服务模式
     */
    fun setLocationServiceMode(mode: Int)

    /**
     * 启用云机振动
     * @param enable true: 启用，false: 禁用
     */
    fun enableVibrator(enable: Boolean)

    /**
     * 云手机侧位置信息回调
     * @param locationEventListener 回调
     */
    fun setLocationEventListener(locationEventListener: LocationEventListener)

    //--------------------------------------------------------------------
    // 通讯通道
    //--------------------------------------------------------------------
    /**
     * 获取消息通道管理器
     * @return IMessageChannel
     */
    fun getMessageChannel(): IMessageChannel

    /**
     * 开启陀螺传感器
     * @param enable true: 开启，false: 关闭
     */
    fun enableGyroscopeSensor(enable: Boolean)

    /**
     * 开启加速度传感器
     * @param enable true: 开启，false: 关闭
     */
    fun enableAccelerometerSensor(enable: Boolean)

    /**
     * When enabled, typed text goes through getLocalInputManager(). That getter can return null,
     * so check it before sending.
     */
    fun enableLocalKeyboard(enable: Boolean)

    /**
     * Nullable: callers must check for null before sending text.
     */
    fun getLocalInputManager(): ILocalInputManager?

    /** 开启音视频采集 */
    fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean)

    /**
     * 停止音视频采集
     * @param isStopVideo 是否停止视频
     * @param isStopAudio 是否停止音频
     */
    fun stopRecord(isStopVideo: Boolean, isStopAudio: Boolean)

    /**
     * 获取剪切板服务
     */
    fun getClipBoardServiceManager(): IClipBoardServiceManager?

    /**
     * 获取当前SDK 连接状态
     */
    fun getStatus(): Int

    /**
     * Nullable, like the other manager getters, so check for null before using it.
     */
    fun getLocationServer(): ILocationService?

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )
}
