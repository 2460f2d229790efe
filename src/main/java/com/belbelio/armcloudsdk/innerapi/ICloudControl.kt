package com.belbelio.armcloudsdk.innerapi

import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.config.PhonePlayConfig

/**
 * 云端控制
 */
interface ICloudControl {

    /**
     * 获取本地输入管理类
     */
    fun getLocalInputManager(): ILocalInputManager?

    /**
     * 获取剪切板管理类
     */
    fun getClipBoardServiceManager(): IClipBoardServiceManager?

    /**
     * 同步指定的文本，方便粘贴到云端
     */
    fun sendInputText(inputTxt: String)


    /**
     * 获取消息通道
     */
    fun getMessageChannel(): IMessageChannel?

    /**
     * 设置拉流的时候，播放的回调监听
     */
    fun setPlayListener(playerListener: IPlayerListener)

    /**
     * 设置定位相关事件监听
     */
    fun setLocationEventListener(locationEventListener: LocationEventListener)

    /**
     * 视频旋转模式设置
     */
    fun setVideoRotationMode(mode: Int)

    /**
     * 定位策略设置
     */
    fun setLocationServiceMode(mode: Int)

    /**
     * 定位服务
     */
    fun getLocationServer(): ILocationService?

    /**
     * 开始云机拉流
     */
    fun play(
        phonePlayConfig: PhonePlayConfig,
        playListener: IPlayerListener?
    )

    /**
     * 设备状态
     */
    fun getStatus(): Int

    /**
     * 停止拉流
     */
    fun stop()

    /**
     * 暂停拉流
     */
    fun pause()

    /**
     * 重新开始拉流
     */
    fun resumePlay()

    /**
     * 操作：Camera(摄像头)
     * @param isEnable true:打开，false:关闭
     */
    fun enableCamera(isEnable: Boolean)

    /**
     * 操作：Mic（麦克风）
     * @param isEnable true:打开，false:关闭
     */
    fun enableMic(isEnable: Boolean)

    /**
     * 操作：云机屏幕截图
     */
    fun screenShot(screenShotType: Int)

    /**
     * 操作：云机屏幕旋转
     * @param rotationType 旋转角度
     */
    fun rotate(rotationType: Int)

    /**
     * Takes a non-null listener; unlike setStreamProfileChangeCallBack, this signature gives no
     * way to pass null.
     */
    fun setScreenShotCallBack(screenShotCallBack: ScreenShotCallBack)

    /**
     * The stream type is a plain String; this interface fixes no set of allowed values.
     */
    fun streamType(type: String)

    /**
     * Overload that takes the three ids separately; the other overload takes a VideoDefinitionEnum
     * instead.
     */
    fun videoStreamProfileId(definitionId: Int, frameRateId: Int, bitrateId: Int)

    fun videoStreamProfileId(videoDefinitionEnum: VideoDefinitionEnum)

    fun setStreamProfileChangeCallBack(streamProfileChangeCallBack: StreamProfileChangeCallBack)

    /**
     * Render mode is a plain Int, like the rotation and location mode setters.
     */
    fun updateVideoRenderMode(renderMode: Int)

    /**
     * Read side of autoRecycleTime(); both use a plain Int.
     */
    fun getAutoRecycleTime(): Int

    fun autoRecycleTime(recycleTime: Int)

    /**
     * Non-null, like most setters here; pass a real callback rather than expecting to clear it.
     */
    fun setAutoRecycleTimeCallback(autoRecycleTimeCallback: SetAutoRecycleTimeCallback)

    /**
     * 切换摄像头
     * @param isBack true 后置，false 前置
     */
    fun switchCamera(isBack: Boolean)

    /**
     * 设置数据采集监听
     */
    fun setStreamListener(streamListener: IStreamListener)

    /**
     * 是否静音视频
     */
    fun muteVideo(isMute: Boolean)

    /**
     * 是否静音音频
     */
    fun muteAudio(isMute: Boolean)

    /**
     * 注入视频流URL监听
     */
    fun setInjectVideoListener(iInjectVideoListener: IInjectVideoListener)

    /**
     * 获取视频注入状态
     */
    fun getVideoInjectState()

    /**
     * 启动视频注入
     */
    fun startInjectVideoStream(url: String, isLoop: Boolean, fileName: String?)

    /**
     * 停止视频注入
     */
    fun stopInjectVideoStream()

    /**
     * 开始音视频录制
     *
     * @param isOpenVideo    是否开启视频录制
     * @param isOpenAudio    是否开启音频录制
     */
    fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean)

    /**
     * 停止音视频录制
     *
     * @param isStopVideo    是否关闭视频录制
     * @param isStopAudio    是否关闭音频录制
     */
    fun stopRecord(isStopVideo: Boolean, isStopAudio: Boolean)

    /**
     * 控制是否振动
     * @param enable        是否启用
     */
    fun enableVibrator(enable: Boolean)

    /**
     * 控制是否开启本地键盘模拟
     * @param enable        是否启用
     */
    fun enableLocalKeyboard(enable: Boolean)

    /**
     * 控制加速计传感器
     */
    fun enableAccelerometerSensor(enable: Boolean)

    /**
     * 控制陀螺仪传感器
     */
    fun enableGyroscopeSensor(enable: Boolean)

    /**
     * 设置执行adb命令的监听
     */
    fun setExecuteAdbCommandCallback(iExecuteAdbCommandCallback: IExecuteAdbCommandCallback)

    /**
     * 发送ADB命令到云机
     */
    fun executeAdbCommand(command: String)

    /**
     * 发送键盘事件
     * @param systemKeyStrokeEnum    键盘code
     */
    fun sendKeyEvent(systemKeyStrokeEnum: SystemKeyStrokeEnum)

    /**
     * 观察输入事件
     * @param observer 输入事件观察者
     */
    fun setInputObserver(observer: IInputObserver?) {

    }

    /**
     * 模拟摇一摇
     * @param count       摇晃次数
     * @param intervalMs  间隔时间（毫秒）
     */
    fun shake(count: Int = 8, intervalMs: Long = 50) {

    }

    /**
     * 处理权限申请返回结果
     * @param requestCode  请求码
     * @param permissions  申请的权限列表
     * @param grantResults 申请结果列表
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )
}
