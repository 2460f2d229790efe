/*
 * Runs a cloud phone session on the TCR SDK. play() sets up a worker thread, helper services, the
 * GlobalConfig switches, the MessageControl bridge, the session and its render view, in that
 * order. Session events then drive room access, stream profiles, orientation and the first-frame
 * report. Commands are serialized as SimulationDto JSON and sent through sendMsg, which
 * MessageControl hands back to the RTC controller as room or user messages. Replies from the cloud
 * arrive on the custom data channel, and disposeUserMessage dispatches them by key; camera, mic
 * and location starts wait for runtime permissions, and stop() tears everything down, including
 * when the session closes.
 */
package com.belbelio.armcloudsdk.control

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Sensor
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belbelio.armcloudsdk.R
import com.belbelio.armcloudsdk.bean.LocationInfo
import com.belbelio.armcloudsdk.bean.RequestOptions
import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.config.GlobalConfig
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.dto.CallBackMessageDto
import com.belbelio.armcloudsdk.dto.ExecuteAdbCommandResultDto
import com.belbelio.armcloudsdk.dto.InjectVideoStateDto
import com.belbelio.armcloudsdk.dto.KeyBoardMessageDto
import com.belbelio.armcloudsdk.dto.MediaControlDto
import com.belbelio.armcloudsdk.dto.MessageDto
import com.belbelio.armcloudsdk.dto.MessageReceivedDto
import com.belbelio.armcloudsdk.dto.RefreshUiMessageDto
import com.belbelio.armcloudsdk.dto.RequestOptionsDto
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.dto.VibrationDto
import com.belbelio.armcloudsdk.innerapi.IClipBoardServiceManager
import com.belbelio.armcloudsdk.innerapi.ICloudControl
import com.belbelio.armcloudsdk.innerapi.IExecuteAdbCommandCallback
import com.belbelio.armcloudsdk.innerapi.IInjectVideoListener
import com.belbelio.armcloudsdk.innerapi.IInputObserver
import com.belbelio.armcloudsdk.innerapi.ILocalInputManager
import com.belbelio.armcloudsdk.innerapi.ILocationService
import com.belbelio.armcloudsdk.innerapi.IMessageChannel
import com.belbelio.armcloudsdk.innerapi.IPlayerListener
import com.belbelio.armcloudsdk.innerapi.IRtcCloudControlManager
import com.belbelio.armcloudsdk.innerapi.IStreamListener
import com.belbelio.armcloudsdk.innerapi.LocationEventListener
import com.belbelio.armcloudsdk.innerapi.ScreenShotCallBack
import com.belbelio.armcloudsdk.innerapi.SetAutoRecycleTimeCallback
import com.belbelio.armcloudsdk.innerapi.StreamProfileChangeCallBack
import com.belbelio.armcloudsdk.net.api.ReportRtcMonitorApi
import com.galnolix.sdk.tencent.CloudVideoView
import com.galnolix.sdk.core.ClipBoardServiceImpl
import com.galnolix.sdk.core.CustomMultiDataChannelObserver
import com.galnolix.sdk.core.HttpClient
import com.galnolix.sdk.core.HttpRequest
import com.galnolix.sdk.core.LocalInputManagerImpl
import com.galnolix.sdk.core.LocationHelper
import com.galnolix.sdk.core.LocationServiceImpl
import com.galnolix.sdk.core.LogUtil
import com.galnolix.sdk.core.MessageChannelImpl
import com.galnolix.sdk.core.ReportRtcMonitorCallback
import com.galnolix.sdk.core.RoomInfo
import com.galnolix.sdk.core.SensorService
import com.galnolix.sdk.core.VibratorHelper
import com.galnolix.sdk.core.VideoStreamProfileCallback
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.tencent.tcr.sdk.api.AudioSink
import com.tencent.tcr.sdk.api.CustomDataChannel
import com.tencent.tcr.sdk.api.TcrSdk
import com.tencent.tcr.sdk.api.TcrSession
import com.tencent.tcr.sdk.api.TcrSessionConfig
import com.tencent.tcr.sdk.api.data.ScreenConfig
import com.tencent.tcr.sdk.api.data.StatsInfo
import com.tencent.tcr.sdk.api.data.VideoStreamConfig
import com.tencent.tcr.sdk.api.view.TcrRenderView
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.isAccessible

/**
 * All session state lives in instance fields, while feature switches and stream type are written
 * into GlobalConfig as shared state, so the enable and stream setters change values that other
 * code also reads.
 */
class TencentCloudControlImpl : ICloudControl {

    companion object {
        const val TAG = "TencentControlImpl"

        /**
         * Each request code keys both the system permission request and the pending call in
         * mWaitQuestPermissions, so each code holds at most one waiting call.
         */
        const val QUEST_VIDEO_PERMISSION_CODE = 17
        const val QUEST_AUDIO_PERMISSION_CODE = 18
        const val QUEST_VIDEO_AND_AUDIO_PERMISSION_CODE = 19
        const val QUEST_LOCATION_PERMISSION_CODE = 20
        /**
         * Passed to IStreamListener.onStreamConnectionStateChanged by the session observer for the
         * reconnecting, connected and closed events.
         */
        const val STATE_CHECKING = 11
        const val STATE_CONNECTED = 3
        const val STATE_CLOSED = 16
    }

    private var mPhonePlayConfig: PhonePlayConfig? = null
    /**
     * Created in initRtcControl; the render view, both data channels, the video profiles and the
     * monitor report's requestId all go through it.
     */
    private var mTcrSession: TcrSession? = null
    private var mRtcCloudControlImpl: IRtcCloudControlManager? = null

    private var mPlayerListener: IPlayerListener? = null
    private var mIStreamListener: IStreamListener? = null
    /**
     * Camera facing taken from the cloud's last media control message; captureVideoAndAudio
     * receives it and passes !isFront to switchCamera.
     */
    private var isFront = false
    /**
     * Holds one function reference and its arguments per request code; reflectPermissionMethod
     * replays the entry once the permissions are granted.
     */
    private val mWaitQuestPermissions = SparseArray<Pair<KFunction<Unit>, Array<Any?>>>()
    private var mGalnoLixControlView: CloudVideoView? = null
    /**
     * Held weakly so the session does not keep the host activity alive; each caller returns early
     * when get() yields null.
     */
    private var mWeakActivity: WeakReference<FragmentActivity>? = null
    private var mScreenShotCallBack: ScreenShotCallBack? = null
    /**
     * Main-thread handler for the delayed RTC monitor report, the clipboard read and the stop()
     * posted on session close.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Single worker thread made by initExecutors; stop() shuts it down and nulls it, after which
     * every ?. call on it does nothing.
     */
    private var mExecutor: ScheduledExecutorService? = null
    private var mClipBoardService: ClipBoardServiceImpl? = null
    private var mLocationService: ILocationService? = null
    private var mMessageChannel: IMessageChannel? = null
    private var mLocalInputManager: ILocalInputManager? = null
    private var mAutoRecycleTimeCallback: SetAutoRecycleTimeCallback? = null
    private var mStreamProfileChangeCallBack: StreamProfileChangeCallBack? = null
    private var mLocationEventListener: LocationEventListener? = null
    private var mIInjectVideoListener: IInjectVideoListener? = null
    private var mPendingInputObserver: IInputObserver? = null
    private var mLifecycleObserver: LifecycleEventObserver? = null
    // 当前状态
    private var mCurrentState = 1
    /**
     * Null until the first VIDEO_STREAM_CONFIG_CHANGED; while null, screenshots and rotation
     * updates are skipped and getDefinition never swaps width and height.
     */
    private var mVideoStreamConfig: VideoStreamConfig? = null // 云端视频分辨率参数
    /**
     * Set on SCREEN_CONFIG_CHANGE; updateRotation needs it together with mVideoStreamConfig.
     */
    private var mScreenConfig: ScreenConfig? = null // 云端屏幕参数
    private var mExecuteAdbCommandCallback: IExecuteAdbCommandCallback? = null
    /**
     * Written by toScreenShot on the caller's thread and cleared by onFrame on the render callback
     * thread, so volatile makes each write visible across the two.
     */
    @Volatile
    private var isShootScreen = false // 是否截屏
    private var isShowFirstFrame = false // 是否已经渲染了第一帧
    /**
     * Both stay 0 until the first stream config, which is how VIDEO_STREAM_CONFIG_CHANGED tells a
     * first config from a resolution change.
     */
    private var mCurrentWidth = 0 // tcr 画面宽度
    private var mCurrentHeight = 0 // tcr 画面高度
    /**
     * One service per sensor type; the toStart*Sensor methods start them against the activity and
     * stopSystemService stops all three.
     */
    private val mGyroscopeSensorService = SensorService(Sensor.TYPE_GYROSCOPE)
    private val mGravitySensorService = SensorService(Sensor.TYPE_GRAVITY)
    private val mAccelerometerSensorService = SensorService(Sensor.TYPE_ACCELEROMETER)
    // 陀螺仪
    private val mGyroscopeSensorMap: HashMap<String, Any> by lazy { HashMap() }
    /**
     * Each sensor reuses one map, overwriting type, sensorType and x, y, z on every reading before
     * serializing it.
     */
    private val mGravitySensorMap: HashMap<String, Any> by lazy { HashMap() }
    private val mAccelerometerSensorMap: HashMap<String, Any> by lazy { HashMap() }
    /**
     * Filled on SCREEN_CONFIG_CHANGE; adjustResolution reads it to keep requested stream sizes in
     * the cloud screen's aspect ratio.
     */
    private var mCloudScreenResolution: Triple<Int, Int, Boolean>? = null // first:width second:height third:isPortrait
    /**
     * Reports result "0" if still queued 5 seconds after the room join; FIRST_FRAME_RECEIVED
     * removes it first and reports "1" instead.
     */
    private val mReportReportRtcMonitorTask = Runnable {
        toReportRtcMonitor("0")
    }

    // 远端音频数据回调
    private val mAudioSink = object : AudioSink {
        // Remote audio bytes are wrapped in a ByteBuffer for the stream listener; a null buffer is
        // dropped.
        override fun onAudioData(data: ByteArray?, offset: Int, length: Int) {
            if (data != null) {
                mIStreamListener?.onRemoteAudio(ByteBuffer.wrap(data))
            }
        }

        override fun onAudioFormat(audioFormat: Int, channelMask: Int, sampleRate: Int) {
            LogUtil.info(TAG, "onAudioFormat audioFormat:$audioFormat channelMask:$channelMask sampleRate:$sampleRate")
        }

    }
    // 点对点通讯回调
    private val mCustomDataChannelObserver = object : CustomDataChannel.Observer {
        // Once the point-to-point channel is up, the cloud is told so with a PullStreamConnected
        // event wrapped in an eventSdk SimulationDto.
        override fun onConnected(channelId: Int) {
            LogUtil.info(TAG, "DataChannel onConnected")
            val eventSensorMap = HashMap<String, Any>()
            eventSensorMap["type"] = "PullStreamConnected" // 手机拉流状态
            val data = GsonUtils.toJson(eventSensorMap)
            val simulationDto =
                SimulationDto(touchType = "eventSdk", content = data) // 发送同步事件
            val simualtionData = GsonUtils.toJson(simulationDto)
            sendMsg(simualtionData)
        }

        override fun onError(code1: Int, code2: Int, msg: String?) {
            LogUtil.info(TAG, "DataChannel onError code1:$code1 code2:$code2 msg: $msg")
        }

        // Payloads are decoded as UTF-8 JSON text. Every message first goes to MessageControl's
        // user and room listeners with a null sender, then to disposeUserMessage for the keys this
        // class handles.
        override fun onMessage(channelId: Int, buffer: ByteBuffer) {
            val decode = StandardCharsets.UTF_8.decode(buffer)
            val message = decode.toString()
            LogUtil.info(TAG, "收到点对点消息:$message ${Thread.currentThread()}")
            MessageControl.onUserMessageReceived(null, message)
            MessageControl.onRoomMessageReceived(null, message)
            disposeUserMessage(message)
        }
    }

    /**
     * Observer for the broadcast channel that createMultiControl opens when multi control is
     * enabled.
     */
    private val mCustomMultiDataChannelObserver = CustomMultiDataChannelObserver()

    /********************************************************** Session 回调 begin ***************************************************/
    private val mSessionObserver: TcrSession.Observer = TcrSession.Observer { event: TcrSession.Event?, o: Any? ->
        mPhonePlayConfig?.let { phonePlayConfig ->
            phonePlayConfig.mBuilder?.let {
                // Events are only handled while a config with a builder exists. Any exception in a
                // handler, such as a failed cast of o, is logged and dropped, so the observer
                // keeps receiving later events.
                try {
                    when (event) {
                        // Joins the primary pad plus any multiPadCodes and records the join time.
                        // It then schedules the 5 second fallback report; a false access result,
                        // or no session, is reported as error 10001.
                        TcrSession.Event.STATE_INITED -> {
                            val builder = mPhonePlayConfig!!.mBuilder
                            val enableMultiControl = builder.enableMultiControl
                            val padList = mutableListOf<String>()
                            padList.add(builder.padCode)
                            padList.addAll(builder.multiPadCodes)
                            LogUtil.info(TAG, "padList: " + padList.size + " padList:" + padList)
                            Log.e("WB", "joinRoomTime  -> access " + System.currentTimeMillis() )
                            val access = mTcrSession?.access(padList, enableMultiControl) ?: false
                            // RoomInfo.joinRoomTime is the start point that toReportRtcMonitor
                            // measures useTime from.
                            RoomInfo.joinRoomTime = System.currentTimeMillis()
                            Log.e("WB", "joinRoomTime  -> create " + RoomInfo.joinRoomTime )
                            mHandler.postDelayed(mReportReportRtcMonitorTask, 5000)
                            if (!access) {
                                mPlayerListener?.onError(10001, StringUtils.getString( R.string.arm_cloud_sdk_error_join_room_fail))
                            }
                        }

                        // A reconnect is surfaced to the stream listener as STATE_CHECKING.
                        TcrSession.Event.STATE_RECONNECTING -> {
                            mIStreamListener?.onStreamConnectionStateChanged(STATE_CHECKING, 0)
                        }

                        // With multi control on, the primary pad becomes master and the sync list
                        // is the primary plus multiPadCodes. The primary's stream is requested
                        // before the listener hears that the stream is connected.
                        TcrSession.Event.STATE_CONNECTED -> {
                            val builder = mPhonePlayConfig!!.mBuilder
                            if (builder.enableMultiControl) {
                                // 设置拉流同步组并拉流同步组设备的流。需要调用androidInstance的接口。
                                val padList = mutableListOf<String>()
                                padList.add(builder.padCode)
                                padList.addAll(builder.multiPadCodes)
                                TcrSdk.getInstance().androidInstance.setMaster(builder.padCode)
                                TcrSdk.getInstance().androidInstance.setSyncList(padList)
                                TcrSdk.getInstance().androidInstance.requestStream(builder.padCode, "open", "normal")
                                LogUtil.info(TAG, "STATE_CONNECTED master: " + builder.padCode + " SyncList:" + builder.multiPadCodes)
                            }
                            mIStreamListener?.onStreamConnectionStateChanged(STATE_CONNECTED, 0)
                            // 设置清晰度
                            val mVideoStreamProfileDto = mPhonePlayConfig!!.mBuilder.videoStreamProfileDto
                            // The sizes requested here depend on mVideoStreamConfig and
                            // mCloudScreenResolution as they stand at connect time, so a later
                            // config change can trigger a new request.
                            videoStreamProfileId(mVideoStreamProfileDto.definition, mVideoStreamProfileDto.frameRate, mVideoStreamProfileDto.bitrate)
                            // 多机控制通道
                            val multiRtcRoom = if (mPhonePlayConfig!!.mBuilder.enableMultiControl) { createMultiControl() } else null
                            (mRtcCloudControlImpl as TencentRtcControlImpl).setMultiRtcRoom(multiRtcRoom)
                        }

                        // stop() is posted to the main thread because it touches the view, the
                        // activity lifecycle and the handler.
                        TcrSession.Event.STATE_CLOSED -> {
                            mIStreamListener?.onStreamConnectionStateChanged(STATE_CLOSED, 0)
                            mHandler.post {
                                stop()
                            }
                        }
                        // 云端视频配置
                        TcrSession.Event.SCREEN_CONFIG_CHANGE -> {
                            mScreenConfig = o as ScreenConfig
                            LogUtil.debug( TAG, "SCREEN_CONFIG_CHANGE screenWidth:${mScreenConfig?.screenWidth} screenHeight:${mScreenConfig?.screenHeight}  degree: ${mScreenConfig?.degree}" )
                            // Degrees "90_degree" and "270_degree" store isPortrait false; every
                            // other degree string stores true.
                            val isPortrait = !(mScreenConfig!!.degree == "90_degree" || mScreenConfig!!.degree == "270_degree")
                            mCloudScreenResolution = Triple(mScreenConfig!!.screenWidth, mScreenConfig!!.screenHeight, isPortrait)
                            // 更新当前设备的方向
                            updateRotation()
                        }
                        // 云端视频配置
                        TcrSession.Event.VIDEO_STREAM_CONFIG_CHANGED -> {
                            mVideoStreamConfig = o as VideoStreamConfig
                            // Example: a first config of 1280x720 finds both sizes at 0, so
                            // isFirstConfig is true, no change callback fires, and the preset is
                            // requested again because width > height. A later 720x1280 reports
                            // "1280 x 720" to "720 x 1280".
                            val isFirstConfig = mCurrentWidth == 0 && mCurrentHeight == 0
                            // 已有历史分辨率时，回调分辨率切换
                            if (mCurrentWidth != 0 && mCurrentHeight != 0) {
                                mStreamProfileChangeCallBack?.onVideoStreamProfileChange(
                                    true, "$mCurrentWidth x $mCurrentHeight", "${mVideoStreamConfig!!.width} x ${mVideoStreamConfig!!.height}"
                                )
                            }
                            mCurrentWidth = mVideoStreamConfig!!.width
                            mCurrentHeight = mVideoStreamConfig!!.height
                            LogUtil.debug(TAG, "VIDEO_STREAM_CONFIG_CHANGED mCurrentWidth:$mCurrentWidth mCurrentHeight:$mCurrentHeight isFirstConfig:$isFirstConfig")
                            // 首次配置且为原生横屏流时，重新请求清晰度
                            if (isFirstConfig && mVideoStreamConfig!!.width > mVideoStreamConfig!!.height) {
                                // This re-request runs with mVideoStreamConfig already landscape,
                                // so getDefinition swaps the preset's two sides to match the
                                // stream. Without a builder profile, the global default profile is
                                // used.
                                val preset = mPhonePlayConfig?.mBuilder?.videoStreamProfileDto ?: GlobalConfig.Feature.defaultVideoStreamProfileDto
                                LogUtil.debug(TAG, "VIDEO_STREAM_CONFIG_CHANGED 检测到原生横屏流，重新请求清晰度 definition:${preset.definition} frameRateId:${preset.frameRate} bitrateId:${preset.bitrate}")
                                videoStreamProfileId(preset.definition, preset.frameRate, preset.bitrate)
                            }
                            // 更新当前设备的方向
                            updateRotation()
                        }

                        TcrSession.Event.FIRST_FRAME_RECEIVED -> {
                            // Removing the pending task before reporting "1" stops a "0" report
                            // from also going out when the first frame arrives within 5 seconds.
                            mHandler.removeCallbacks(mReportReportRtcMonitorTask)
                            toReportRtcMonitor("1")
                        }

                        TcrSession.Event.CLIENT_STATS -> {
                            val statsInfo = o as StatsInfo
                            // Negative edge RTT values are clamped, so -1 is reported as 0.
                            val rtt = statsInfo.edge_rtt.toInt().coerceAtLeast(0)
                            mPlayerListener?.networkQualityRtt(rtt)
                        }

                        TcrSession.Event.CAI_TRANS_MESSAGE,
                        TcrSession.Event.CAI_SYSTEM_USAGE,
                        TcrSession.Event.CAI_CLIPBOARD,
                        TcrSession.Event.CAI_NOTIFICATION,
                        TcrSession.Event.CAI_SYSTEM_STATUS -> {
                            // These instance events are only logged, at trace level.
                            LogUtil.trace(TAG, "android instance event:" + event?.name + " msg: " + o.toString())
                        }

                        else -> { }
                    }
                } catch (e: Throwable) {
                    LogUtil.info(TAG, "error msg: " + e.message)
                }
            }
        }

    }
    /********************************************************** Session 回调 end ***************************************************/


    /********************************************************** 播放监听 begin ***************************************************/
    private val mObserver: TcrRenderView.Observer = object : TcrRenderView.Observer {
        // 第一帧
        override fun onFirstFrameRendered() {
            // Sets the state that getStatus returns while playing. The listeners receive the
            // primary pad code and the definition id from the builder's profile.
            LogUtil.info(TAG, "onFirstRemoteVideoFrameRendered")
            // 当前内部状态变为播放中
            mCurrentState = 4
            LogUtil.firstFrameFlag = false
            isShowFirstFrame = true
            mIStreamListener?.onFirstRemoteVideoFrame(mPhonePlayConfig!!.mBuilder.padCode, 0, 0)
            LogUtil.info(TAG, "onFirstRemoteVideoFrame")
            mPlayerListener?.onPlaySuccess(mPhonePlayConfig!!.mBuilder.videoStreamProfileDto.definition)
            LogUtil.info(TAG, "onPlaySuccess")
        }

        override fun onFrame(bitmap: Bitmap) {
            // Only one frame is taken per request: the frame is copied into a mutable ARGB_8888
            // bitmap for the callback, then the flag is cleared.
            if (isShootScreen) {
                val targetBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                mScreenShotCallBack?.onScreenShot(targetBitmap)
                isShootScreen = false
            }
        }
    }
    /********************************************************** 播放监听 end ***************************************************/

    private val mShakeSimulator: ShakeSimulator by lazy { ShakeSimulator(ShakeSimulatorCallback(this)) }


    /********************************************************** push 回调 begin ***************************************************/
    private fun disposeUserMessage(message: String) {
        // Expects JSON with a key and a data string, where data is itself JSON for most keys. A
        // parse failure inside any branch is logged here and never reaches the caller; unknown
        // keys are ignored.
        try {
            val messageDto = GsonUtils.fromJson(message, MessageReceivedDto::class.java)
            when (messageDto.key) {
                "videoControl" -> {
                    // Camera messages are ignored while enableCamera is off. Opening applies the
                    // cloud's capture profile first, then asks for the camera permission and
                    // starts capture.
                    if (!GlobalConfig.Feature.enableCamera) {
                        return
                    }
                    val data = Gson().fromJson(
                        messageDto.data,
                        MediaControlDto::class.java
                    )
                    isFront = data.isFront
                    if (data.isOpen) {
                        resetVideoConfig(data)
                        startCaptureVideoAndAudio(isOpenVideo = true, isOpenAudio = false)
                    } else {
                        stopRecord(true, false)
                    }
                }

                "audioControl" -> {
                    // Same flow as the video case for the microphone, gated by enableMic, with no
                    // capture profile to apply.
                    if (!GlobalConfig.Feature.enableMic) {
                        return
                    }
                    val data = Gson().fromJson(
                        messageDto.data,
                        MediaControlDto::class.java
                    )
                    isFront = data.isFront
                    if (data.isOpen) {
                        startCaptureVideoAndAudio(isOpenVideo = false, isOpenAudio = true)
                    } else {
                        stopRecord(false, true)
                    }
                }

                "videoAndAudioControl" -> {
                    // Not gated by a flag: opening passes the camera and mic switches as the
                    // capture choices, so with both off startCaptureVideoAndAudio returns without
                    // asking for anything, while closing always stops both.
                    val data = Gson().fromJson(
                        messageDto.data,
                        MediaControlDto::class.java
                    )
                    isFront = data.isFront
                    if (data.isOpen) { // 打开
                        resetVideoConfig(data)
                        startCaptureVideoAndAudio(isOpenVideo = GlobalConfig.Feature.enableCamera, isOpenAudio = GlobalConfig.Feature.enableMic)
                    } else {
                        stopRecord(true, true)
                    }
                }

                "callBack" -> {
                    // Nested results: data holds a CallBackMessageDto whose own data is parsed
                    // according to its type; unknown types are dropped.
                    val callBackMessageDto = Gson().fromJson(
                        messageDto.data,
                        CallBackMessageDto::class.java
                    )
                    when (callBackMessageDto.type) {
                        "injectionVideoStats" -> {
                            // The inject state maps "live" to 0 and every other status to 1 for
                            // the listener.
                            val injectVideoStateDto = Gson().fromJson(
                                callBackMessageDto.data,
                                InjectVideoStateDto::class.java
                            )
                            mIInjectVideoListener?.onVideoInjectInfo(
                                if (injectVideoStateDto.status == "live") 0 else 1, injectVideoStateDto.path
                            )
                        }

                        "remoteLocationUpdated" -> {
                            val locationInfo =
                                Gson().fromJson(callBackMessageDto.data, LocationInfo::class.java)
                            mLocationEventListener?.onRemoteLocationUpdated(locationInfo)
                        }

                        "sentLocalLocation" -> {
                            val locationInfo =
                                Gson().fromJson(callBackMessageDto.data, LocationInfo::class.java)
                            mLocationEventListener?.onSentLocalLocation(locationInfo)
                        }
                    }
                }

                "stopflow" -> { // 断流
                    // Shadows the outer messageDto. A non-numeric code makes toInt throw, and the
                    // outer catch logs it instead of reporting the error.
                    val messageDto =
                        GsonUtils.fromJson(messageDto.data, MessageDto::class.java)
                    mPlayerListener?.onError(messageDto.code.toInt(), messageDto.msg)
                }

                "inputState" -> {
                    // The cloud's keyboard state drives the local soft keyboard on the UI thread,
                    // applying the cloud's imeOptions to the view first; a collected activity ends
                    // the handling.
                    val activity = mWeakActivity!!.get() ?: return
                    val keyBoardMessageDto =
                        GsonUtils.fromJson(messageDto.data, KeyBoardMessageDto::class.java)
                    val isOpen = keyBoardMessageDto.isOpen
                    activity.runOnUiThread {
                        mGalnoLixControlView?.let {
                            it.setImeOptions(keyBoardMessageDto.imeOptions)
                            it.getEt()?.let { et ->
                                if (isOpen) {
                                    KeyboardUtils.showSoftInput(et)
                                } else {
                                    KeyboardUtils.hideSoftInput(et)
                                }
                            }
                        }
                    }
                }

                "initialized" -> { // 同步粘性事件
                    // Runs on the worker thread: first an inputState request, then the builder's
                    // settings through sendStickyEvents. With no executor, as after stop(),
                    // nothing is sent.
                    try {
                        mExecutor?.execute {
                            // 开启键盘输入检测
                            val keyBoardInputDto = SimulationDto(touchType = "inputState")
                            val simulationMessage = GsonUtils.toJson(keyBoardInputDto)
                            sendMsg(simulationMessage)
                            sendStickyEvents()
                        }
                    } catch (e: Throwable) {
                        LogUtil.warn(TAG, "onDataChannelState error: " + e.message)
                    }
                }

                "locationControl" -> {
                    // Runs on the UI thread, and data must hold a JSON object whose requestOptions
                    // field is itself JSON. Mode 0 starts or stops local location updates, mode 1
                    // hands the request to mLocationEventListener, and other modes do nothing.
                    mWeakActivity!!.get()?.runOnUiThread {
                        if (GlobalConfig.Feature.enableLocationService) {
                            LogUtil.info(TAG, "locationControl data " + messageDto.data)
                            if (messageDto.data.isBlank() || !messageDto.data.contains("{")) {
                                LogUtil.info(TAG, "locationControl 数据不匹配")
                                return@runOnUiThread
                            }
                            val requestOptionsDto = try {
                                GsonUtils.fromJson(messageDto.data, RequestOptionsDto::class.java)
                            } catch (e: Throwable) {
                                LogUtil.error(TAG, "locationControl parse error: " + e.message)
                                return@runOnUiThread
                            }
                            val requestOptions = try {
                                GsonUtils.fromJson(requestOptionsDto.requestOptions, RequestOptions::class.java)
                            } catch (e: Throwable) {
                                LogUtil.error(TAG, "locationControl parse error: " + e.message)
                                return@runOnUiThread
                            }
                            val isOpen = requestOptionsDto.isOpen
                            when(GlobalConfig.Feature.locationServiceMode) {
                                0 -> {  // 开启位置服务
                                    if (isOpen) {
                                        toStartLocation()
                                    } else {
                                        stopLocation()
                                    }
                                }
                                1 -> {
                                    if (isOpen) {
                                        mLocationEventListener?.onReceivedRemoteLocationRequest(
                                            requestOptions
                                        )
                                    } else {
                                        mLocationEventListener?.onRemoteLocationRequestEnded()
                                    }
                                }
                            }
                        }
                    }
                }

                "vibratorControl" -> {  // 开启震动
                    // The vibration length comes from milliSeconds. Closing cancels a running
                    // vibration even when the activity is gone.
                    if (!GlobalConfig.Feature.enableVibrator) {
                        return
                    }
                    val vibratorDto =
                        GsonUtils.fromJson(messageDto.data, VibrationDto::class.java)
                    if (vibratorDto.isOpen) {
                        val activity = mWeakActivity?.get() ?: return
                        VibratorHelper.vibrate(
                            activity,
                            vibratorDto.milliSeconds
                        )
                    } else {
                        VibratorHelper.cancel()
                    }
                }

                "inputAdb" -> { // 执行 ADB 命令的结果
                    // Result of a command sent by executeAdbCommand, passed on unchanged.
                    val executeAdbCommandResultDto =
                        GsonUtils.fromJson(messageDto.data, ExecuteAdbCommandResultDto::class.java)
                    mExecuteAdbCommandCallback?.onExecuteAdbCommandResult(
                        executeAdbCommandResultDto.isSuccess, executeAdbCommandResultDto.content
                    )
                }

                "sensorControl" -> { // 陀螺仪
                    // data is read with String.toBoolean, so only "true" in any letter case starts
                    // the gyroscope and anything else stops it.
                    if (!GlobalConfig.Feature.enableGyroscopeSensor) {
                        return
                    }
                    if (messageDto.data.toBoolean()) {
                        toStartGyroscopeSensor()
                    } else {
                        mGyroscopeSensorService.stop()
                    }
                }

                else -> {}
            }
        } catch (e: Throwable) {
            LogUtil.error(TAG, "onUserMessageReceived error: " + e.message)
        }

    }
    /********************************************************** push 回调 end ***************************************************/


    /**
     * 发送同步事件
     */
    private fun sendStickyEvents() {
        // Replays the builder's settings to the cloud after it reports initialized. Each enable*
        // call also writes GlobalConfig and starts or stops local sensors, and the location mock
        // is sent only when one is set.
        mPhonePlayConfig!!.mBuilder.also {
            // 开启键盘输入检测
            enableLocalKeyboard(it.enableLocalKeyboard)
            enableGyroscopeSensor(it.enableGyroscopeSensor)
            enableAccelerometerSensor(it.enableAccelerometerSensor)
            enableVibrator(it.enableVibrator)
            mLocationService?.enableLocationService(it.enableLocationService)
            val mockLocation = it.remoteLocationMock
            if (mockLocation != null) {
                mLocationService?.remoteLocationMock(mockLocation.latitude, mockLocation.longitude)
            }
        }
        // 按拉流类型控制音视频
        mediaControl(GlobalConfig.Video.streamType)
    }

    /**
     * Copies the builder's switches into GlobalConfig before the view and the message handlers
     * read them. The accelerometer and vibrator flags are not copied here; sendStickyEvents sets
     * them later.
     */
    private fun initConfig(config: PhonePlayConfig) {
        config.mBuilder.also { builder ->
            GlobalConfig.Feature.enableCamera = builder.enableCamera
            GlobalConfig.Feature.enableMic = builder.enableMic
            GlobalConfig.Feature.enableCloudToRealPhone = builder.enableCloudToRealPhone
            GlobalConfig.Feature.enableRealPhoneToCloud = builder.enableRealPhoneToCloud
            GlobalConfig.Feature.enableGyroscopeSensor = builder.enableGyroscopeSensor
            GlobalConfig.Feature.enableLocalKeyboard = builder.enableLocalKeyboard
            GlobalConfig.Feature.enableLocationService = builder.enableLocationService
            GlobalConfig.Feature.autoRecycleTime = builder.autoRecycleTime
            GlobalConfig.Video.videoRenderMode = builder.videoRenderMode
            GlobalConfig.Video.videoRotationMode = builder.videoRotationMode
            GlobalConfig.Video.streamType = builder.streamType
        }
    }
    /**
     * Rounds odd values up: 7 becomes 8, and 8 stays 8.
     */
    private fun toEven(x:Int): Int {
        return if (x % 2 == 0) x else x + 1
    }

    /**
     * Order matters. The worker and message bridge exist before the session can deliver messages,
     * and initConfig runs before initView reads the render and rotation modes. initRtcControl
     * creates the session that initView binds, and initListener configures the view that initView
     * made. A missing activity or container reports error 10000 and returns; a context that is not
     * a FragmentActivity throws and ends up in the catch as 10000.
     */
    override fun play(phonePlayConfig: PhonePlayConfig, playListener: IPlayerListener?) {
        try {
            mPhonePlayConfig = phonePlayConfig
            val activity = phonePlayConfig.mBuilder.context?.get() as FragmentActivity?
            if (!checkParameterNotNull(activity, StringUtils.getString(R.string.arm_cloud_sdk_error_start_general_context_null))) {
                return
            }
            mWeakActivity = WeakReference<FragmentActivity>(activity)
            mPlayerListener = playListener
            mIStreamListener = phonePlayConfig.mBuilder.mStreamListener
            val container = mPhonePlayConfig?.mBuilder?.container
            if (!checkParameterNotNull(container, StringUtils.getString(R.string.arm_cloud_sdk_error_start_general_container_null))) {
                return
            }
            // Any rotation other than 1 locks the activity to landscape (0); a rotation of 1 locks
            // it to portrait.
            activity!!.requestedOrientation = if (mPhonePlayConfig!!.mBuilder.rotation != 1) 0 else 1
            initExecutors()
            initReportLog()
            initCloudService()
            initConfig(phonePlayConfig)
            initOverTime()
            // The state moves to 2 here and to 3 when setup ends; onFirstFrameRendered later sets
            // 4.
            mCurrentState = 2
            val serviceInfo = mapOf("ingestType" to "TencentRtc")
            // RoomInfo.padCode is read later by the monitor report.
            RoomInfo.padCode = phonePlayConfig.mBuilder.padCode
            mPlayerListener?.onServiceInit(serviceInfo)
            initRtcControl()
            initView(activity, container!!)
            initListener()
            mCurrentState = 3
        } catch (e: Throwable) {
            mPlayerListener?.onError(10000, e.message ?: "")
            e.printStackTrace()
            Log.e(TAG, "play error msg: " + e.message)
        }
    }

    /**
     * 初始化界面
     */
    private fun initView(mActivity: Activity,mViewGroup: ViewGroup) {
        // The render view uses a texture and enables frame callbacks, which feed onFrame for
        // screenshots. An input observer set before play() is applied here, and the container is
        // emptied so this view alone fills it.
        mGalnoLixControlView = CloudVideoView(mActivity)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val renderView = TcrSdk.getInstance().createTcrRenderView(mPhonePlayConfig!!.mBuilder.context!!.get() as Context?, mTcrSession, TcrRenderView.TcrRenderViewType.TEXTURE)
        renderView.setEnableFrameCallback(0.8f)
        renderView.setObserver(mObserver)
        mGalnoLixControlView!!.bindSession(renderView, mTcrSession)
        mGalnoLixControlView!!.setActivity(mActivity)
        mGalnoLixControlView!!.setRoomInfo(mPhonePlayConfig!!.mBuilder.padCode, "")
        mGalnoLixControlView!!.setVideoRotationMode(GlobalConfig.Video.videoRotationMode)
        mGalnoLixControlView!!.setVideoRenderMode(GlobalConfig.Video.videoRenderMode)
        mPendingInputObserver?.let { mGalnoLixControlView?.setInputObserver(it) }

        mViewGroup.removeAllViews()
        mViewGroup.addView(mGalnoLixControlView, params)
    }

    /**
     * 检查参数是否为空
     */
    private fun checkParameterNotNull(obj: Any?, msg: String): Boolean {
        // Reports a null value as error 10000 with the given message and returns false so the
        // caller stops.
        if (obj == null) {
            mPlayerListener?.onError(10000, msg)
            return false
        }
        return true
    }

    override fun rotate(rotationType: Int) {
        mGalnoLixControlView?.lockOrientation(rotationType)
    }

    /**
     * 发送指定消息-点与点发送消息
     */
    internal fun sendMsg(msg: String, userId: String = "") {
        // A blank userId goes to the whole room, any other id to that user, through the sender
        // registered in initOverTime.
        MessageControl.sendMessage(userId, msg)
    }

    /**
     * 初始化超时检测
     */
    private fun initOverTime() {
        // Registers two callbacks with MessageControl. Recycle time results go to
        // mAutoRecycleTimeCallback, and outgoing messages go to the RTC controller, so nothing is
        // sent while mRtcCloudControlImpl is null.
        LogUtil.info(TAG, "initOverTime")
        MessageControl.init({recycleTime ->
            mAutoRecycleTimeCallback?.onResult(recycleTime)
        }, { userId, message->
            if (userId.isBlank()) {
                mRtcCloudControlImpl?.sendRoomMessage(message)
            } else {
                mRtcCloudControlImpl?.sendUserMessage(userId, message)
            }
        })
    }

    /**
     * 发送剪切板文字
     */
    private fun sendClipBoard() {
        // Only the first clip item's text is sent, and only when enableRealPhoneToCloud is on and
        // that text is not blank.
        if (!GlobalConfig.Feature.enableRealPhoneToCloud) {
            return
        }
        val activity = mWeakActivity!!.get() ?: return
        val clipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboardManager.hasPrimaryClip()) {
            return
        }
        val item = clipboardManager.primaryClip?.getItemAt(0) ?: return
        if (item.text.isNullOrBlank()) {
            return
        }
        val content = item.text.toString()
        LogUtil.info("发送剪贴板内容: $content")
        val cloudControlDto =
            SimulationDto(touchType = "clipboard", text = content)
        val simulationMessage = GsonUtils.toJson(cloudControlDto)
        sendMsg(simulationMessage)
    }

    /**
     * 初始化
     */
    private fun initCloudService() {
        // 初始化剪切板服务
        mClipBoardService = ClipBoardServiceImpl()
        // A new set of helpers is created on each play() and returned by the get* accessors; they
        // stay null until then.
        mLocationService = LocationServiceImpl()
        mMessageChannel = MessageChannelImpl()
        mLocalInputManager = LocalInputManagerImpl()
    }

    private fun initReportLog() {
    }

    /**
     * 初始化RTC控制器
     */
    private fun initRtcControl() {
        // Creates the session with mSessionObserver, then the point-to-point channel on id 23332,
        // and hands both to a new TencentRtcControlImpl. If no session is created, error 10000 is
        // reported and no controller exists.
        val config = mPhonePlayConfig
        if (config?.mBuilder == null) {
            mPlayerListener?.onError(10000, "config is null")
            return
        }
        // 创建 session 通道
        val sessionConfig = TcrSessionConfig.builder().observer(mSessionObserver).build()
        mTcrSession = TcrSdk.getInstance().createTcrSession(sessionConfig)
        LogUtil.error(TAG, "createTcrSession")
        val customDataChannel = mTcrSession?.createCustomDataChannel(23332, "android", mCustomDataChannelObserver) // 点对点消息通道
        val session = mTcrSession
        if (session != null) {
            // 设置远端音频回调
            session.setAudioSink(mAudioSink)
            val rtcControlImpl = TencentRtcControlImpl()
            mRtcCloudControlImpl = rtcControlImpl
            rtcControlImpl.initRtcControl(session, customDataChannel)
        } else {
            LogUtil.error(TAG, "mTcrSession = null")
            mPlayerListener?.onError(10000, "create session error session is null")
        }
    }

    /**
     * 初始化线程池
     */
    private fun initExecutors() {
        // Any earlier worker is stopped first, so repeated play() calls keep one thread. The name
        // suffix is 1 plus a value truncated from [0, 100), which gives 1 to 100.
        mExecutor?.shutdownNow()
        mExecutor = Executors.newScheduledThreadPool(1) {
            val t = Executors.defaultThreadFactory().newThread(it)
            t.name = "Thread_TencentControlImpl_" + (1 + (Math.random() * 100).toInt())
            return@newScheduledThreadPool t
        }
    }

    /**
     * The cloud's capture profile is applied only when width, height and frame are non-zero and
     * both bitrates are present; otherwise the current profile stays. The values are also stored
     * in TencentRtcControlImpl's static defaults, which every instance shares.
     */
    private fun resetVideoConfig(data: MediaControlDto) {
        val captureWidth = data.width
        val captureHeight = data.height
        val captureFrame = data.frame
        val captureMaxBit = data.maxBit
        val captureMinBit = data.minBit
        val width = if (captureWidth == null || captureWidth == 0) return else captureWidth
        val height = if (captureHeight == null || captureHeight == 0) return else captureHeight
        val frame = if (captureFrame == null || captureFrame == 0) return else captureFrame
        val maxBit = if (captureMaxBit == null) return else captureMaxBit
        val minBit = if (captureMinBit == null) return else captureMinBit
        if (mRtcCloudControlImpl == null) return
        LogUtil.info("VolcanoCloudControlImpl", "capture captureWidth: $captureWidth")
        LogUtil.info("VolcanoCloudControlImpl", "capture captureHeight: $captureHeight")
        // The last argument is !isFront, the same inversion that captureVideoAndAudio uses for
        // switchCamera.
        mTcrSession?.setLocalVideoProfile(
            width, height, frame, minBit, maxBit, !isFront
        )
        TencentRtcControlImpl.DEFAULT_RTC_WIDTH = width
        TencentRtcControlImpl.DEFAULT_RTC_HEIGHT = height
        TencentRtcControlImpl.DEFAULT_RTC_FRAME = frame
        TencentRtcControlImpl.DEFAULT_RTC_MIN_BIT = minBit
        TencentRtcControlImpl.DEFAULT_RTC_MAX_BIT = maxBit
    }

    /**
     * Turns the definition id into a size through getDefinition and the other two ids through
     * their lists, then asks the session for that remote profile. Example: with a landscape stream
     * and a cloud screen reported as 1080x1920 at "90_degree", a 720/1280 definition becomes
     * 1280x720.
     */
    override fun videoStreamProfileId(definitionId: Int, frameRateId: Int, bitrateId: Int) {
        LogUtil.debug(TAG, "videoStreamProfileId definitionId: $definitionId frameRateId:$frameRateId bitrateId:$bitrateId")
        val definition = getDefinition(definitionId)
        val fps = getFrameRate(frameRateId)
        val bitrate = getBitrate(bitrateId)
        LogUtil.debug(TAG, "videoStreamProfileId w: ${definition.first} h:${definition.second} frameRate:$fps bitrate:$bitrate")
        mTcrSession?.setRemoteVideoProfile( fps, 200, bitrate, definition.first, definition.second, VideoStreamProfileCallback())
    }

    /**
     * 多机控制（RTC）
     */
    private fun createMultiControl(): CustomDataChannel? {
        // Broadcast channel on id 23331, opened only when multi control is enabled.
        return mTcrSession?.createCustomDataChannel(23331, "android_broadcast", mCustomMultiDataChannelObserver)
    }

    /**
     * Applies a stream type to the controller: video mutes audio, audio mutes video, both resumes
     * and unknown pauses. No branch unmutes the other track, and any other string does nothing.
     */
    private fun mediaControl(streamType: String) {
        when(streamType) {
           "video" -> {
               mRtcCloudControlImpl?.muteAudio(true)
           }

           "audio" -> {
                mRtcCloudControlImpl?.muteVideo(true)
           }

           "both" -> {
               mRtcCloudControlImpl?.resumePlay()
           }

           "unknown" -> {
               mRtcCloudControlImpl?.pause()
           }
        }
    }

    /**
     * Stored globally so that resumePlay restores the same type later.
     */
    override fun streamType(type: String) {
        GlobalConfig.Video.streamType = type
        mediaControl(type)
    }

    /**
     * Needs both configs, so it takes effect when the later of the two arrives. Example: on a
     * 1080x1920 screen a 720x1280 frame is not landscape relative to the screen, so demarue is
     * 1280 and dimention is 720, sent to the view as a rotate refresh.
     */
    private fun updateRotation() {
        val screenConfig = mScreenConfig
        val videoConfig = mVideoStreamConfig
        if (screenConfig == null || videoConfig == null) {
            Log.w(TAG, "updateRotation mScreenConfig:$mScreenConfig mVideoStreamConfig:$mVideoStreamConfig")
            return
        }
        Log.w("snow", "updateRotation SCREEN_CONFIG_CHANGE screenWidth:${screenConfig.screenWidth} screenHeight:${screenConfig.screenHeight} degree:${screenConfig.degree}")
        Log.w("snow", "updateRotation VIDEO_STREAM_CONFIG_CHANGED width:${videoConfig.width} height:${videoConfig.height}")
        val screenWidth = screenConfig.screenWidth
        val screenHeight = screenConfig.screenHeight
        val screenPortrait = screenWidth < screenHeight
        val screenLands = screenWidth > screenHeight //当前是否是横屏幕
        val isPortraitDegree = screenConfig.degree == "90_degree" || screenConfig.degree == "270_degree"
        val isNaturalDegree = screenConfig.degree == "0_degree" || screenConfig.degree == "180_degree"

        LogUtil.verbose("snow", "updateRotation screenWidth:$screenWidth screenHeight:$screenHeight isPortrait:$screenPortrait isLandscape:$screenLands degree:${screenConfig.degree}")
        val videoWidth = videoConfig.width
        val videoHeight = videoConfig.height
        // 根据屏幕方向判断视频宽高是否需要互换
        val currentFrameIsLandscape = if (screenPortrait) videoWidth > videoHeight else videoWidth < videoHeight

        val (demarue, dimention) = if (currentFrameIsLandscape) {
            Pair(videoWidth, videoHeight)
        } else {
            Pair(videoHeight, videoWidth)
        }
        LogUtil.verbose("snow", "updateRotation rawVideo:$videoWidth x $videoHeight -> real:$dimention x $demarue")
        val dto = RefreshUiMessageDto(demarue, screenPortrait, "rotate", dimention, screenConfig.degree)
        mGalnoLixControlView?.let {
            it.applyRefreshUi(dto)
        }
        // The listener receives 1 when the refresh DTO is vertical and 0 otherwise.
        mIStreamListener?.onScreenRotation(if (dto.isVertical) 1 else 0)
    }

    /**
     * 执行 ADB 命令
     *
     * @param command 要执行的命令
     */
    override fun executeAdbCommand(command: String) {
        // Sent as an inputAdb eventSdk message; the result returns under the inputAdb key in
        // disposeUserMessage.
        LogUtil.debug(TAG, "executeAdbCommand cmd:$command")
        val eventSensorMap = HashMap<String, Any>()
        eventSensorMap["type"] = "inputAdb"
        eventSensorMap["content"] = command
        val data = GsonUtils.toJson(eventSensorMap)
        val dto = SimulationDto(touchType = "eventSdk", content = data) // 发送同步事件
        sendMsg(GsonUtils.toJson(dto))
    }

    override fun getClipBoardServiceManager(): IClipBoardServiceManager? {
        return mClipBoardService
    }

    override fun getLocalInputManager(): ILocalInputManager? {
        return mLocalInputManager
    }

    override fun getLocationServer(): ILocationService? {
        return mLocationService
    }

    override fun getMessageChannel(): IMessageChannel? {
        return mMessageChannel
    }

    /**
     * 1 before play(), 2 and 3 during setup, 4 after the first frame or resumePlay, 5 after pause
     * or stop.
     */
    override fun getStatus(): Int {
        return mCurrentState
    }

    override fun getAutoRecycleTime(): Int {
        return GlobalConfig.Feature.autoRecycleTime
    }

    /**
     * Only sends the request. The state arrives as an injectionVideoStats callBack message and
     * goes to mIInjectVideoListener.
     */
    override fun getVideoInjectState() {
        LogUtil.info(TAG, "getVideoInjectState")
        val eventSensorMap = HashMap<String, Any>()
        eventSensorMap["type"] = "injectionVideoStats"
        val data = GsonUtils.toJson(eventSensorMap)
        val dto = SimulationDto(touchType = "eventSdk", content = data) // 发送同步事件
        sendMsg(GsonUtils.toJson(dto))
    }

    /**
     * After muting, the controller's state is read back into the global stream type: 6 gives
     * audio, 7 video, 3 both, and anything else or no controller gives unknown. resumePlay later
     * restores that type.
     */
    override fun muteAudio(isMute: Boolean) {
        mRtcCloudControlImpl?.muteAudio(isMute)
        val state = mRtcCloudControlImpl?.getState()
        GlobalConfig.Video.streamType = when(state) {
            6 -> "audio"
            7 -> "video"
            3 -> "both"
            else -> "unknown"
        }
    }

    override fun muteVideo(isMute: Boolean) {
        mRtcCloudControlImpl?.muteVideo(isMute)
        val state = mRtcCloudControlImpl?.getState()
        GlobalConfig.Video.streamType = when(state) {
            6 -> "audio"
            7 -> "video"
            3 -> "both"
            else -> "unknown"
        }
    }

    /**
     * A single result must be granted; with several results, none may be denied. The pending call
     * is then replayed, and a code with no stored entry throws inside reflectPermissionMethod and
     * is logged here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        try {
            if (grantResults.isEmpty()) return
            if (grantResults.size == 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) return
                reflectPermissionMethod(requestCode)
            }
            if (grantResults.size > 1) {
                val none = grantResults.none {
                    it == PackageManager.PERMISSION_DENIED
                }
                if (none) {
                    reflectPermissionMethod(requestCode)
                }
            }
        } catch (e: Throwable) {
            LogUtil.error(TAG, "error: " + e.message)
        }
    }

    /**
     * 暂停，停止播放画面。客户端进入后台，应该主动的调用这个方法。
     */
    override fun pause() {
        // Tells the cloud to stop audio and video before pausing locally, then sets state 5.
        cloudStreamControl(false)
        mRtcCloudControlImpl?.pause()
        mIStreamListener?.onStreamPaused()
        mCurrentState = 5
    }

    /**
     * 通知云机开启/关闭上下行音视频
     */
    private fun cloudStreamControl(isPush: Boolean) {
        // Wraps an openAudioAndVideo flag in an eventSdk message; pause sends false and resumePlay
        // sends true.
        val eventSensorMap = HashMap<String, Any>()
        eventSensorMap["type"] = "openAudioAndVideo"
        eventSensorMap["isOpen"] = isPush
        val e = GsonUtils.toJson(eventSensorMap)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = e)
        sendMsg(GsonUtils.toJson(simulationDto))
    }

    /**
     * 按当前拉流类型恢复播放
     */
    override fun resumePlay() {
        // For each stream type: video unmutes video and mutes audio, audio does the reverse, both
        // resumes everything and unknown pauses. The state becomes 4 in every case.
        LogUtil.info(TAG, "streamType ===> ${GlobalConfig.Video.streamType}")
        cloudStreamControl(true)
        when (GlobalConfig.Video.streamType) {
            "video" -> {
                mRtcCloudControlImpl?.muteVideo(false)
                mRtcCloudControlImpl?.muteAudio(true)
            }

            "audio" -> {
                mRtcCloudControlImpl?.muteAudio(false)
                mRtcCloudControlImpl?.muteVideo(true)
            }

            "both" -> {
                mRtcCloudControlImpl?.resumePlay()
            }

            "unknown" -> {
                mRtcCloudControlImpl?.pause()
            }
        }
        mCurrentState = 4
    }

    /**
     * 检查权限后开启上行音视频
     */
    override fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean) {
        // Picks the permissions and request code from the two flags; with both false nothing
        // happens. If a permission is missing, the system request goes out and
        // captureVideoAndAudio is stored under that code with the current isFront, replacing any
        // earlier entry for the same code.
        LogUtil.debug(TAG,"startCaptureVideoAndAudio isOpenVideo:$isOpenVideo isOpenAudio:$isOpenAudio isFront:$isFront")
        val permissions = mutableListOf<String>()
        var requestCode: Int = QUEST_VIDEO_AND_AUDIO_PERMISSION_CODE
        if (isOpenVideo && isOpenAudio) {
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.RECORD_AUDIO)
            requestCode = QUEST_VIDEO_AND_AUDIO_PERMISSION_CODE
        } else if (isOpenVideo) {
            permissions.add(Manifest.permission.CAMERA)
            requestCode = QUEST_VIDEO_PERMISSION_CODE
        } else if (isOpenAudio) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
            requestCode = QUEST_AUDIO_PERMISSION_CODE
        }
        if (permissions.isEmpty()) return
        if (!checkPermission(permissions.toTypedArray(), requestCode)) {
            val args = arrayOf<Any?>(isOpenVideo, isOpenAudio, isFront)
            mWaitQuestPermissions.put(
                requestCode, Pair(TencentCloudControlImpl::captureVideoAndAudio, args)
            )
            return
        }
        captureVideoAndAudio(isOpenVideo, isOpenAudio, isFront)
    }

    /**
     * Stored in GlobalConfig so that a view created by a later play() starts in the same mode.
     */
    override fun updateVideoRenderMode(renderMode: Int) {
        GlobalConfig.Video.videoRenderMode = renderMode
        mGalnoLixControlView?.setVideoRenderMode(renderMode)
    }

    override fun setVideoRotationMode(mode: Int) {
        GlobalConfig.Video.videoRotationMode = mode
        mGalnoLixControlView?.setVideoRotationMode(mode)
    }

    /**
     * 拉起视频采集的操作
     */
    internal fun captureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean, isFront: Boolean) {
        // 都开启同时传输视频音频
        if (isOpenVideo && isOpenAudio) {
            // The isFront parameter shadows the field. The video paths call
            // switchCamera(!isFront); the audio-only path never touches the camera.
            mRtcCloudControlImpl?.publishAudioAndVideoStream(true)
            mRtcCloudControlImpl?.switchCamera(!isFront)
        } else {
            // 只开启视频
            if (isOpenVideo) {
                mRtcCloudControlImpl?.publishVideoStream(true)
                mRtcCloudControlImpl?.switchCamera(!isFront)
            }
            // 只开启音频
            if (isOpenAudio) {
                mRtcCloudControlImpl?.publishAudioStream(true)
            }
        }
    }

    /**
     * 携带参数检查并自动调用权限检查
     */
    private fun checkPermission(permissions: Array<out String>, questCode: Int): Boolean {
        // Requests only the permissions not yet granted and returns true when none are missing. It
        // returns false after starting a request, and also when the activity is gone, in which
        // case nothing is requested.
        val activity = mWeakActivity!!.get()
        if (activity != null) {
            val needPermission = mutableListOf<String>()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        activity, permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    needPermission.add(permission)
                }
            }
            if (needPermission.isEmpty()) return true
            ActivityCompat.requestPermissions(
                activity, needPermission.toTypedArray(), questCode
            )
            return false
        }
        return false
    }

    /**
     * 反射调用权限方法
     */
    private fun reflectPermissionMethod(requestCode: Int) {
        // Calls the stored function on this instance with its stored arguments; isAccessible lets
        // reflection reach the internal targets. The entry is removed only after the call returns.
        val pair = mWaitQuestPermissions.get(requestCode)
        val method = pair.first
        val parm = pair.second
        method.isAccessible = true
        method.call(this, *parm)
        mWaitQuestPermissions.remove(requestCode)
    }

    private fun initListener() {
        val activity = mWeakActivity!!.get()
        if (activity != null) {
            // Each resume schedules a clipboard send 2 seconds later on the worker, which posts
            // the read back to the main thread. After stop() the executor is null and nothing is
            // scheduled.
            val observer = LifecycleEventObserver { _, event ->
                if (event === Lifecycle.Event.ON_RESUME) {
                    LogUtil.info(TAG, "onResumed  发送剪贴板数据")
                    try {
                        mExecutor?.schedule(Runnable {
                            mHandler.post {
                                sendClipBoard()
                            }
                        }, 2000, TimeUnit.MILLISECONDS)
                    } catch (e: Throwable) {
                        LogUtil.warn(TAG, "onStateChanged error: " + e.message)
                    }
                }
            }
            mLifecycleObserver = observer
            activity.lifecycle.addObserver(observer)
        }
        // Messages produced by the view go out through sendMsg. The view's edit box, text watcher,
        // keyboard listener and touch handling are then set up in that order.
        mGalnoLixControlView?.setMessageListener {
            sendMsg(it)
        }
        mGalnoLixControlView?.apply {
            createEditView()
            addTextChangeListener()
            registerKeyboardListener()
            bindTouchListener()
        }
    }

    private fun getBitrate(bitrateId: Int): Int {
        // The entry with id 3 must exist or !! throws. An unknown bitrateId falls back to it, and
        // the content is parsed as an Int.
        val default = GlobalConfig.Video.bitrateList.firstOrNull { it.id == 3 }!!
        val bitrate = GlobalConfig.Video.bitrateList.firstOrNull { it.id == bitrateId } ?: default
        return bitrate.content.toInt()
    }

    /**
     * 根据云机屏幕比例调整分辨率
     */
    private fun adjustResolution(width: Int, height: Int): Pair<Int, Int> {
        // Keeps the requested width and derives the height from the cloud screen's ratio, so the
        // height argument is only logged. With no resolution or a zero side, the input comes back
        // as is. Example: a portrait cloud of 1080x1920 and a width of 721 give 721 * 1.777... =
        // 1281.77, truncated to 1281, then evened to (722, 1282).
        LogUtil.warn(TAG, "adjustResolution width:$width height:$height")
        val resolution = mCloudScreenResolution
        if (resolution == null || resolution.first == 0 || resolution.second == 0) {
            return Pair(width, height)
        }
        // A portrait cloud keeps the stored sides as they are; otherwise first and second swap.
        val cloudWidth = if (resolution.third) resolution.first else resolution.second
        val cloudHeight = if (resolution.third) resolution.second else resolution.first
        // height : width
        val proportion = cloudHeight.toDouble() / cloudWidth.toDouble()

        // 按请求的宽度计算对应的高度
        val realHeight = width * proportion

        LogUtil.debug(TAG, "adjustResolution width:$width height:$height cloudWidth:$cloudWidth cloudHeight:$cloudHeight proportion:$proportion realHeight:$realHeight")

        return Pair(toEven(width), toEven(realHeight.toInt()))
    }

    /**
     * 获取清晰度
     */
    private fun getDefinition(definitionId: Int):  Pair<Int, Int> {
        // Definition content is two numbers joined by "/"; id 12 is the fallback and must exist.
        // For a landscape stream the two numbers swap before adjustResolution, so the request
        // follows the stream's orientation.
        val default = GlobalConfig.Video.definitionList.firstOrNull { it.id == 12 }!!
        val defaultSplit = default.content.split("/")
        var pair = Pair(defaultSplit[0].toInt(), defaultSplit[1].toInt())
        try {
            val definition = GlobalConfig.Video.definitionList.firstOrNull { it.id == definitionId }
            if (definition != null) {
                val split = definition.content.split("/")
                pair = Pair(split[0].toInt(), split[1].toInt())
            }
            // 根据安卓实例 VideoStreamConfig 宽高方向，决定是否翻转比例
            val isLandStream = mVideoStreamConfig?.let { it.width > it.height } ?: false
            LogUtil.debug(TAG, "getDefinition definitionId:$definitionId raw:(${pair.first}x${pair.second}) isLandStream:$isLandStream")
            return if (isLandStream) {
                adjustResolution(pair.second, pair.first)
            } else {
                adjustResolution(pair.first, pair.second)
            }
        } catch (e: Throwable) {
            // On a parse error, the pair as it stood, either the default or an already parsed
            // definition, goes through the same orientation and ratio steps.
            LogUtil.warn(TAG, "getDefinition error msg: $e")
            val isLandStream = mVideoStreamConfig?.let { it.width > it.height } ?: false
            LogUtil.debug(TAG, "getDefinition fallback raw:(${pair.first}x${pair.second}) isLandStream:$isLandStream")
            return if (isLandStream) {
                adjustResolution(pair.second, pair.first)
            } else {
                adjustResolution(pair.first, pair.second)
            }
        }
    }

    /**
     * 获取帧率
     */
    private fun getFrameRate(frameRateId: Int): Int {
        // Same fallback rule as getBitrate: id 3 must exist, and unknown ids use it.
        val default = GlobalConfig.Video.frameRateList.firstOrNull { it.id == 3 }!!
        val frameRate = GlobalConfig.Video.frameRateList.firstOrNull { it.id == frameRateId } ?: default
        return frameRate.content.toInt()
    }

    /**
     * 麦克风开关
     */
    override fun enableMic(isEnable: Boolean) {
        // Only the flag changes. It gates later audioControl and combined capture requests from
        // the cloud, and nothing already running is stopped here.
        GlobalConfig.Feature.enableMic = isEnable
    }

    /**
     * 摄像机开关
     */
    override fun enableCamera(isEnable: Boolean) {
        GlobalConfig.Feature.enableCamera = isEnable
    }

    /**
     * Stores the flag and tells the cloud through a keyBoardType event whether a local keyboard is
     * in use.
     */
    override fun enableLocalKeyboard(enable: Boolean) {
        GlobalConfig.Feature.enableLocalKeyboard = enable
        val eventSensorMap = HashMap<String, Any>()
        eventSensorMap["type"] = "keyBoardType"
        eventSensorMap["isLocalKeyBoard"] = enable // 是否使用外接键盘
        val data = GsonUtils.toJson(eventSensorMap)
        val dto = SimulationDto(touchType = "eventSdk", content = data) // 发送同步事件
        sendMsg(GsonUtils.toJson(dto))
    }

    /**
     * The same flag gates the sensorControl messages from the cloud.
     */
    override fun enableGyroscopeSensor(enable: Boolean) {
        GlobalConfig.Feature.enableGyroscopeSensor = enable
        if (enable) {
            toStartGyroscopeSensor()
        } else {
            mGyroscopeSensorService.stop()
        }
    }

    /**
     * Acceleration covers both the gravity and accelerometer services, and turning it off stops
     * both.
     */
    override fun enableAccelerometerSensor(enable: Boolean) {
        GlobalConfig.Feature.enableAccelerometerSensor = enable
        if (enable) {
            // 开启重力传感器
            toStartAccelerometerSensor()
        } else {
            mGravitySensorService.stop()
            mAccelerometerSensorService.stop()
        }
    }

    /**
     * Enabling only sets the flag that lets vibratorControl messages through; disabling also
     * cancels a running vibration.
     */
    override fun enableVibrator(enable: Boolean) {
        GlobalConfig.Feature.enableVibrator = enable
        if (!enable) {
            VibratorHelper.cancel()
        }
    }

    override fun setPlayListener(playerListener: IPlayerListener) {
        mPlayerListener = playerListener
    }

    override fun setStreamListener(streamListener: IStreamListener) {
        mIStreamListener = streamListener
    }

    override fun setAutoRecycleTimeCallback(autoRecycleTimeCallback: SetAutoRecycleTimeCallback) {
        mAutoRecycleTimeCallback = autoRecycleTimeCallback
    }

    override fun setExecuteAdbCommandCallback(iExecuteAdbCommandCallback: IExecuteAdbCommandCallback) {
        mExecuteAdbCommandCallback = iExecuteAdbCommandCallback
    }

    override fun setInjectVideoListener(iInjectVideoListener: IInjectVideoListener) {
        mIInjectVideoListener = iInjectVideoListener
    }

    override fun setLocationEventListener(locationEventListener: LocationEventListener) {
        mLocationEventListener = locationEventListener
    }

    /**
     * Kept as pending so a view created by a later initView receives it, and applied at once to
     * any current view.
     */
    override fun setInputObserver(observer: IInputObserver?) {
        mPendingInputObserver = observer
        mGalnoLixControlView?.setInputObserver(observer)
    }

    override fun setScreenShotCallBack(screenShotCallBack: ScreenShotCallBack) {
        mScreenShotCallBack = screenShotCallBack
    }

    /**
     * 停止
     */
    override fun stop() {
        // Teardown order: the message bridge first, then local sensors, location and vibration,
        // the RTC controller, the worker thread and the lifecycle observer. View cleanup comes
        // last, with the removal of children posted to the UI thread. Afterwards getStatus returns
        // 5 and the delayed monitor report is cancelled.
        MessageControl.stop()
        stopSystemService()
        mRtcCloudControlImpl?.stop()
        mRtcCloudControlImpl = null
        // 退出线程
        mExecutor?.shutdownNow()
        mExecutor = null
        mCurrentState = 5

        val activity = mWeakActivity?.get()
        mLifecycleObserver?.let { activity?.lifecycle?.removeObserver(it) }
        mLifecycleObserver = null
        activity?.runOnUiThread {
            mGalnoLixControlView?.removeAllViews()
        }
        // 移除软键盘监听
        activity?.window?.let { KeyboardUtils.unregisterSoftInputChangedListener(it) }
        mGalnoLixControlView?.release()
        mGalnoLixControlView = null
        mHandler.removeCallbacks(mReportReportRtcMonitorTask)
    }

    override fun screenShot(screenShotType: Int) {
        // Type 0 captures the next rendered frame locally through onFrame, type 1 asks the cloud
        // for a localScreenshot, and other values are ignored.
        when (screenShotType) {
            0 -> {
                toScreenShot()
            }
            1 -> {
                val eventSensorMap = HashMap<String, Any>()
                eventSensorMap["type"] = "localScreenshot" // 本地截图
                val data = GsonUtils.toJson(eventSensorMap)
                val dto = SimulationDto(touchType = "eventSdk", content = data) // 发送同步事件
                sendMsg(GsonUtils.toJson(dto))
            }
        }
    }

    /**
     *
     * @param videoDefinitionEnum VideoDefinitionEnum
     * 设置视频流特性
     */
    override fun videoStreamProfileId(videoDefinitionEnum: VideoDefinitionEnum) {
        // Passes the enum's definition, frame rate and bitrate ids to the id-based overload.
        videoStreamProfileId(videoDefinitionEnum.definition, videoDefinitionEnum.frameRate, videoDefinitionEnum.bitrate)
    }

    override fun setStreamProfileChangeCallBack(streamProfileChangeCallBack: StreamProfileChangeCallBack) {
        mStreamProfileChangeCallBack = streamProfileChangeCallBack
    }

    /**
     * 自动回收时间
     *
     * @param recycleTime 回收时间
     */
    override fun autoRecycleTime(recycleTime: Int) {
        // Stored globally for getAutoRecycleTime and passed to MessageControl, which reports
        // results through the callback registered in initOverTime.
        GlobalConfig.Feature.autoRecycleTime = recycleTime
        MessageControl.setAutoRecycleTime(recycleTime)
    }

    override fun setLocationServiceMode(mode: Int) {
        // The mode also decides how later locationControl messages are handled. Mode 0 starts
        // local location at once, mode 1 stops it, and other modes are only stored.
        GlobalConfig.Feature.locationServiceMode = mode
        when(mode) {
            0 -> { toStartLocation() }
            1 -> { stopLocation() }
        }
    }

    override fun sendKeyEvent(systemKeyStrokeEnum: SystemKeyStrokeEnum) {
        // Keystrokes are sent with action 0 and the enum's keyCode.
        LogUtil.debug("VolcanoCloudControlImpl", "sendKeyEvent systemKeyStrokeEnum:$systemKeyStrokeEnum")
        val cloudControlDto =
            SimulationDto(action = 0, keyCode = systemKeyStrokeEnum.keyCode, touchType = "keystroke")
        val simulationMessage = GsonUtils.toJson(cloudControlDto)
        sendMsg(simulationMessage)
    }

    override fun sendInputText(inputTxt: String) {
        // The text goes out in one input message with action 1 and keyCode 1.
        val cloudControlDto =
            SimulationDto(action = 1, keyCode = 1, touchType = "input", text = inputTxt)
        val simulationMessage = GsonUtils.toJson(cloudControlDto)
        sendMsg(simulationMessage)
    }

    override fun shake(count: Int, intervalMs: Long) {
        // The simulator is built on the first shake, with a callback that holds this instance.
        mShakeSimulator.shake(count, intervalMs)
    }

    override fun switchCamera(isBack: Boolean) {
        mRtcCloudControlImpl?.switchCamera(isBack)
    }

    override fun startInjectVideoStream(url: String, isLoop: Boolean, fileName: String?) {
        // A null or blank fileName is sent as an empty string. Status comes back through
        // injectionVideoStats callBack messages.
        LogUtil.info(TAG, "startInjectVideoStream  url:$url  isLoop:$isLoop  fileName:$fileName")
        val eventSensorMap = HashMap<String, Any>()
        eventSensorMap["type"] = "startVideoInjection"
        eventSensorMap["fileUrl"] = url
        eventSensorMap["isLoop"] = isLoop
        eventSensorMap["fileName"] = if (fileName.isNullOrBlank()) "" else fileName
        val data = GsonUtils.toJson(eventSensorMap)
        val dto = SimulationDto(touchType = "eventSdk", content = data) // 发送同步事件
        sendMsg(GsonUtils.toJson(dto))
    }

    override fun stopInjectVideoStream() {
        LogUtil.info(TAG, "stopInjectVideoStream")
        val eventSensorMap = HashMap<String, Any>()
        eventSensorMap["type"] = "stopVideoInjection"
        val data = GsonUtils.toJson(eventSensorMap)
        val dto = SimulationDto(touchType = "eventSdk", content = data) // 发送同步事件
        sendMsg(GsonUtils.toJson(dto))
    }

    override fun stopRecord(isStopVideo: Boolean, isStopAudio: Boolean) {
        // Each side turns off local capture and publishing, and stopping one side leaves the other
        // untouched.
        if (isStopVideo) {
            mRtcCloudControlImpl?.videoCapture(false)
            mRtcCloudControlImpl?.publishVideoStream(false)
        }
        if (isStopAudio) {
            mRtcCloudControlImpl?.audioCapture(false)
            mRtcCloudControlImpl?.publishAudioStream(false)
        }
    }

    /**
     * 开始截屏
     */
    private fun toScreenShot() {
        // 是否已收到视频流配置
        val isFirst =  mVideoStreamConfig != null
        // Requests are dropped until the stream has been configured; after that, the next onFrame
        // delivers the screenshot.
        if (!isFirst) {
            return
        }
        mPhonePlayConfig?.let { config ->
            config.mBuilder?.let {
                isShootScreen = true
            }
        }
    }

    // 停止定位服务
    private fun stopLocation() {
        // Stops LocationHelper updates only; no message goes to the cloud.
        LocationHelper.stopUpdates()
    }

    // 开启加速计和重力传感器
    private fun toStartAccelerometerSensor() {
        val activity = mWeakActivity?.get() ?: return
        // Null events and readings from another sensor type are skipped. Each reading is sent as
        // an sdkSensor eventSdk message with x, y and z, and errors are logged per event.
        mGravitySensorService.start(activity) {
            try {
                if (it == null || it.sensor.type != Sensor.TYPE_GRAVITY) return@start
                val values = it.values
                mGravitySensorMap["type"] = "sdkSensor"
                mGravitySensorMap["sensorType"] = "gravity" //  acceleration gyroscope gravity
                mGravitySensorMap["x"] = values[0]
                mGravitySensorMap["y"] = values[1]
                mGravitySensorMap["z"] = values[2]
                val simulationDto = SimulationDto(touchType = "eventSdk", content = GsonUtils.toJson(mGravitySensorMap)) // 发送同步事件
                val simualtionData = GsonUtils.toJson(simulationDto)
                sendMsg(simualtionData)
            } catch (e: Throwable) {
                LogUtil.warn(TAG, "startSensor error msg: " + e.message)
            }
        }
        // Same message shape as gravity, with sensorType acceleration.
        mAccelerometerSensorService.start(activity) {
            try {
                if (it == null || it.sensor.type != Sensor.TYPE_ACCELEROMETER) return@start
                val values = it.values
                mAccelerometerSensorMap["type"] = "sdkSensor"
                mAccelerometerSensorMap["sensorType"] = "acceleration" //  acceleration gyroscope gravity
                mAccelerometerSensorMap["x"] = values[0]
                mAccelerometerSensorMap["y"] = values[1]
                mAccelerometerSensorMap["z"] = values[2]
                val simulationDto = SimulationDto(touchType = "eventSdk", content = GsonUtils.toJson(mAccelerometerSensorMap)) // 发送同步事件
                val simualtionData = GsonUtils.toJson(simulationDto)
                sendMsg(simualtionData)
            } catch (e: Throwable) {
                LogUtil.warn(TAG, "startSensor error msg: " + e.message)
            }
        }
    }

    // 开启陀螺仪传感器
    private fun toStartGyroscopeSensor() {
        val activity = mWeakActivity?.get() ?: return
        // Gyroscope readings use the same sdkSensor message with sensorType gyroscope; nothing
        // starts without an activity.
        mGyroscopeSensorService.start(activity) {
            try {
                if (it == null || it.sensor.type != Sensor.TYPE_GYROSCOPE) return@start
                val values = it.values
                mGyroscopeSensorMap["type"] = "sdkSensor"
                mGyroscopeSensorMap["sensorType"] = "gyroscope"
                mGyroscopeSensorMap["x"] = values[0]
                mGyroscopeSensorMap["y"] = values[1]
                mGyroscopeSensorMap["z"] = values[2]
                val simulationDto = SimulationDto(touchType = "eventSdk", content = GsonUtils.toJson(mGyroscopeSensorMap)) // 发送同步事件
                val simualtionData = GsonUtils.toJson(simulationDto)
                sendMsg(simualtionData)
            } catch (e: Throwable) {
                LogUtil.warn(TAG, "startSensor error msg: " + e.message)
            }
        }
    }

    // 开启定位服务
    private fun toStartLocation() {
        // Needs both fine and coarse location. If either is missing, startLocation is queued with
        // no arguments and replayed after the grant.
        if (!checkPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), QUEST_LOCATION_PERMISSION_CODE)) {
            mWaitQuestPermissions.put(QUEST_LOCATION_PERMISSION_CODE, Pair(TencentCloudControlImpl::startLocation, emptyArray()))
            return
        }
        startLocation()
    }

    // 开始本地定位，并将位置同步给定位服务
    internal fun startLocation() {
        val activity = mWeakActivity?.get() ?: return
        // Each local fix goes to the location service as a mock position with altitude, bearing,
        // accuracy, speed and both times. satellites falls back to 0 when the extra is absent.
        LocationHelper.startUpdates(activity) {
            val satelites = it.extras?.getInt("satellites") ?: 0
            mLocationService?.remoteLocationMock(it.latitude, it.longitude, it.altitude, it.bearing, it.accuracy, it.speed, it.time, it.elapsedRealtimeNanos, satelites)
        }
    }

    // 停止本地定位、震动和传感器
    private fun stopSystemService() {
        // Stops everything the message handlers may have started locally; stop() calls it before
        // the RTC controller is released.
        LocationHelper.stopUpdates()
        VibratorHelper.cancel()
        mGyroscopeSensorService.stop()
        mGravitySensorService.stop()
        mAccelerometerSensorService.stop()
    }

    /**
     * 上报RTC监控
     */
    private fun toReportRtcMonitor(result: String) {
        // Sends an asynchronous report with the pad code, the join time and the elapsed time.
        // Example: joining at 1000 ms with the first frame at 3500 ms gives useTime 2500 and
        // result "1". With no session, requestId becomes the text "null".
        LogUtil.info(TAG, "toReportRtcMonitor result:$result")
        val config = ReportRtcMonitorApi().apply {
            padCode = RoomInfo.padCode
            joinRoomTime = RoomInfo.joinRoomTime
            judgeTime = System.currentTimeMillis()
            streamType = 3
            this.result = result
            requestId = mTcrSession?.requestId.toString()
            useTime = judgeTime - joinRoomTime
        }
        val httpClient = HttpClient.create()
        HttpRequest(httpClient).send(config).enqueue(ReportRtcMonitorCallback())
    }
}
