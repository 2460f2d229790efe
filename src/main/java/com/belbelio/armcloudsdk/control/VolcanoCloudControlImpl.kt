/*
 * Runs one remote-phone session over an RTC room: it joins a room, renders the pad's video stream
 * into a view, and carries input, clipboard, sensor, location, camera and microphone traffic as
 * JSON text messages in both directions. play() builds everything in a fixed order: executor,
 * service objects, global CloudConfig, RTC engine and room, view, message sender, lifecycle
 * listener, and finally the room join. Room callbacks then drive the session. A successful join
 * sends the saved settings to the pad, the pad joining starts its stream, and the pad leaving
 * calls stop(). Incoming messages are parsed by key in disposeMessage and disposeUserMessage and
 * turned into listener callbacks or local actions. Outgoing messages pass through MessageControl,
 * whose send callback (set in initOverTime) routes them to the RTC controller. Camera, microphone
 * and location requests that need a runtime permission are parked in mWaitQuestPermissions and
 * replayed through reflection from onRequestPermissionsResult.
 */
package com.belbelio.armcloudsdk.control

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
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

import com.belbelio.armcloudsdk.GalnoLixEngine
import com.belbelio.armcloudsdk.R
import com.belbelio.armcloudsdk.bean.LocationInfo
import com.belbelio.armcloudsdk.bean.RequestOptions
import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.config.CloudConfig
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.dto.CallBackMessageDto
import com.belbelio.armcloudsdk.dto.ExecuteAdbCommandResultDto
import com.belbelio.armcloudsdk.dto.InjectVideoDto
import com.belbelio.armcloudsdk.dto.InjectVideoStateDto
import com.belbelio.armcloudsdk.dto.KeyBoardMessageDto
import com.belbelio.armcloudsdk.dto.MediaControlDto
import com.belbelio.armcloudsdk.dto.MessageDto
import com.belbelio.armcloudsdk.dto.MessageReceivedDto
import com.belbelio.armcloudsdk.dto.RefreshUiMessageDto
import com.belbelio.armcloudsdk.dto.ReportArmRtcErrorDto
import com.belbelio.armcloudsdk.dto.RequestOptionsDto
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.dto.VibrationDto
import com.belbelio.armcloudsdk.dto.VideoStreamProfileChangeDto
import com.belbelio.armcloudsdk.dto.VideoStreamProfileDto
import com.belbelio.armcloudsdk.dto.VolcanoRtcRomDto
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
import com.belbelio.armcloudsdk.net.api.ReportLogApi
import com.belbelio.armcloudsdk.net.api.ReportRtcMonitorApi
import com.belbelio.armcloudsdk.net.api.UpdateTokenApi
import com.galnolix.sdk.internal.ApplicationLifecycle
import com.galnolix.sdk.internal.BitmapUtils
import com.galnolix.sdk.internal.ClipBoardServiceImpl
import com.galnolix.sdk.view.CloudControlView
import com.galnolix.sdk.internal.FileDumper
import com.galnolix.sdk.internal.ForegroundService
import com.galnolix.sdk.internal.HttpRequest
import com.galnolix.sdk.internal.LocalInputManagerImpl
import com.galnolix.sdk.internal.LocationHelper
import com.galnolix.sdk.internal.LocationServiceImpl
import com.galnolix.sdk.internal.MessageChannelImpl
import com.galnolix.sdk.internal.OnRequestCallBack
import com.galnolix.sdk.internal.RequestApi
import com.galnolix.sdk.internal.RtcMonitorInfo
import com.galnolix.sdk.internal.SdkLogger
import com.galnolix.sdk.internal.SensorService
import com.galnolix.sdk.internal.VibratorHelper
import com.galnolix.sdk.internal.VideoFrameRenderer
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.ss.bytertc.engine.IAudioFrameObserver
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.VideoEncoderConfig
import com.ss.bytertc.engine.data.AudioChannel
import com.ss.bytertc.engine.data.AudioFormat
import com.ss.bytertc.engine.data.AudioFrameCallbackMethod
import com.ss.bytertc.engine.data.AudioSampleRate
import com.ss.bytertc.engine.data.RemoteStreamKey
import com.ss.bytertc.engine.data.StreamIndex
import com.ss.bytertc.engine.data.VideoFrameInfo
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler
import com.ss.bytertc.engine.mediaio.IRemoteEncodedVideoFrameObserver
import com.ss.bytertc.engine.mediaio.RTCEncodedVideoFrame
import com.ss.bytertc.engine.type.AudioScenarioType
import com.ss.bytertc.engine.type.ChannelProfile
import com.ss.bytertc.engine.type.MediaStreamType
import com.ss.bytertc.engine.type.NetworkQualityStats
import com.ss.bytertc.engine.type.RTCRoomStats
import com.ss.bytertc.engine.type.RemoteVideoState
import com.ss.bytertc.engine.type.RemoteVideoStateChangeReason
import com.ss.bytertc.engine.type.StreamRemoveReason
import com.ss.bytertc.engine.utils.IAudioFrame
import com.ss.bytertc.engine.video.RemoteVideoSinkConfig

import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import kotlin.reflect.KFunction
import kotlin.reflect.jvm.isAccessible

/**
 * The constructor takes the room data for the main session, optional room data for a multi-control
 * room (no second room is created when it is null), and an id that goes into error reports. Most
 * public methods dereference mPhonePlayConfig with !!, so they must not be called before play()
 * has stored a config.
 */
class VolcanoCloudControlImpl(
    private val rtcSingleRomDto: VolcanoRtcRomDto,
    private val rtcMultiRomDto: VolcanoRtcRomDto?,
    private val connectId: String
) :
    ICloudControl {

    /**
     * Status number returned by getStatus(). It starts at 1; play() sets 2 after setup and 3 after
     * the join call; the first rendered frame and resumePlay() set 4; pause() and stop() set 5.
     */
    private var mCurrentState: Int = 1

    /**
     * Engine and room are created in initRtc(). Only onLeaveRoom destroys and nulls them; stop()
     * leaves them alone.
     */
    private var mRTCVideo: RTCVideo? = null
    private var mRTCRoom: RTCRoom? = null
    /**
     * Controller that does the actual muting, publishing, capture and message sending. stop() sets
     * it to null, and after that every ?. call through it does nothing.
     */
    private var mRtcCloudControlImpl: IRtcCloudControlManager? = null

    /**
     * Bound to the main looper. The monitor timeout, onLeaveRoom cleanup, onUserLeave's stop() and
     * the delayed clipboard send all run through it.
     */
    private var mHandler = Handler(Looper.getMainLooper())

    /**
     * Only a weak reference is held, so the session never keeps the activity alive. Paths that
     * need a Context quietly skip their work once the activity has been collected.
     */
    private var mWeakActivity: WeakReference<FragmentActivity>? = null

    private var mVolcanoCloudControlView: CloudControlView? = null

    /**
     * These four service objects are created fresh by initCloudService() on each play() and
     * returned to callers by the getters.
     */
    private var mLocationService: ILocationService? = null
    private var mClipBoardService: ClipBoardServiceImpl? = null
    private var mMessageChannel: IMessageChannel? = null
    private var mLocalInputManager: ILocalInputManager? = null

    /**
     * Listeners supplied by the caller. Each is invoked with ?., so an unset listener just drops
     * its events.
     */
    private var mPlayerListener: IPlayerListener? = null
    private var mIStreamListener: IStreamListener? = null
    private var mExecuteAdbCommandCallback: IExecuteAdbCommandCallback? = null

    private var mIInjectVideoListener: IInjectVideoListener? = null
    private var mStreamProfileChangeCallBack: StreamProfileChangeCallBack? = null
    private var mLocationEventListener: LocationEventListener? = null

    /**
     * Filled in by play(). It is internal because code outside this class also reads it.
     */
    internal var mPhonePlayConfig: PhonePlayConfig? = null

    /**
     * Each service wraps one local sensor stream. The start callbacks below check the event's
     * Sensor type again before forwarding it, so only events of the expected type are sent.
     */
    private var mGyroscopeSensorService = SensorService(4)
    private var mGravitySensorService = SensorService(9)
    private var mAccelerometerSensorService = SensorService(1)

    /**
     * One map per sensor, reused for every event. Each event overwrites the same five keys before
     * serialising, so no per-event allocation is needed beyond the JSON strings.
     */
    private val mGyroscopeSensorMap by lazy { HashMap<String, Any>() }
    private val mGravitySensorMap by lazy { HashMap<String, Any>() }
    private val mAccelerometerSensorMap by lazy { HashMap<String, Any>() }

    @Volatile
    private var isShowFirstFrame = false
    /**
     * Set by setScreenShotCallBack and invoked by toScreenShot() with the bitmap built from the
     * last stored frame.
     */
    private var mScreenShotCallBack: ScreenShotCallBack? = null
    /**
     * Handed results through the callback that initOverTime() registers with MessageControl.
     */
    private var mAutoRecycleTimeCallback: SetAutoRecycleTimeCallback? = null

    // 摇动
    private val mShakeSimulator by lazy {
        // Created lazily on the first shake() call. The listener receives this instance.
        ShakeSimulator(VolcanoShakeSimulatorListener(this))
    }

    /**
     * 最近一帧视频数据，用于本地截图
     */
    private var mVideoByteArray: ByteArray? = null
    /**
     * Width and height of the frame in mVideoByteArray. All three fields are written together by
     * VolcanoCustomRenderViewImpl, and toScreenShot() needs all three to be non-null.
     */
    private var mVideoWidth: Int? = null
    private var mVideoHeight: Int? = null

    /**
     * Single-thread scheduler used for the delayed clipboard send on resume. initExecutors()
     * replaces it and stop() shuts it down.
     */
    private var mExecutor: ScheduledExecutorService? = null

    /**
     * 权限请求：等待授权后再执行的方法及其参数
     */
    private var mWaitQuestPermissions = SparseArray<Pair<KFunction<Unit>, Array<Any>>>()

    /**
     * 是否前置摄像头
     */
    private var isFront = false

    /**
     * Posted 5 s after the join by toJoinRoom() and removed on the first rendered frame or in
     * stop(). Example: join at 0 s and first frame at 3 s reports only "1". A first frame at 7 s
     * reports "0" at 5 s and then "1" at 7 s.
     */
    private val mReportReportRtcMonitorTask = Runnable {
        toReportRtcMonitor("0")
    }

    /**
     * Remembers the caller's input observer so that initView() can apply it to a view created
     * after setInputObserver was called.
     */
    private var mPendingInputObserver: IInputObserver? = null

    /**
     * Kept so initListener() and stop() can remove exactly the observer they added. This prevents
     * a second play() from stacking duplicate resume handlers.
     */
    private var mLifecycleObserver: LifecycleEventObserver? = null

    var p: FileDumper? = null
    var path: String = ""

    /****Rtc事件***/
    private var mRTCRoomEventHandler: IRTCRoomEventHandler? = object : IRTCRoomEventHandler() {
        // Join result for the main room. The two state values tested are the ones treated as
        // joined. On those it pushes the input state and saved settings to the cloud, optionally
        // joins the multi-control room and gives it to the controller, and sets engineState to 2.
        // Any other state goes to onError with the state as the code.
        override fun onRoomStateChanged(roomId: String, uid: String, state: Int, extraInfo: String?) {
            super.onRoomStateChanged(roomId, uid, state, extraInfo)
            SdkLogger.i(TAG, "onRoomStateChanged: $state")
            if (state == -2016 || state == 0) {
                val inputStateDto = SimulationDto(touchType = "inputState")
                sendUserAndRoomMsg(
                    mPhonePlayConfig!!.mBuilder.userId, GsonUtils.toJson(inputStateDto)
                )
                sendStickyEvents()
                val multiRTCRoom = if (mPhonePlayConfig!!.mBuilder.enableMultiControl) {
                    createMultiRoom()
                } else {
                    null
                }
                multiRTCRoom?.let {
                    ((mRtcCloudControlImpl) as VolcanoRtcControlImpl).setMultiRtcRoom(it)
                }
                GalnoLixEngine.INSTANCE.engineState = 2
            } else {
                mPlayerListener?.onError(
                    state, extraInfo ?: ""
                )
            }
        }

        // Every stream state change, whatever its value, is passed to onError along with its extra
        // info.
        override fun onStreamStateChanged(roomId: String, uid: String, state: Int, extraInfo: String?) {
            super.onStreamStateChanged(roomId, uid, state, extraInfo)
            SdkLogger.i(TAG, "state ==> $state  extraInfo ==> $extraInfo")
            mPlayerListener?.onError(
                state, extraInfo ?: ""
            )
        }

        override fun onRoomMessageSendResult(msgid: Long, error: Int) {
            SdkLogger.i(TAG, "onRoomMessageSendResult: msgid: $msgid error: $error")
        }

        override fun onUserMessageSendResult(msgid: Long, error: Int) {
            SdkLogger.i(TAG, "onUserMessageSendResult: msgid: $msgid error: $error")
        }

        override fun onUserBinaryMessageReceived(uid: String, message: ByteBuffer) {
            SdkLogger.i(TAG, "onUserBinaryMessageReceived: uid: $uid message: $message")
        }

        // Posted to the main thread so teardown runs in order. The handler reference is dropped,
        // the room destroyed, the engine destroyed through the static destroyRTCVideo(), and
        // engineState set to 1.
        override fun onLeaveRoom(stats: RTCRoomStats) {
            super.onLeaveRoom(stats)
            SdkLogger.i(TAG, "onLeaveRoom: state: $stats")
            mHandler.post {
                mRTCRoomEventHandler = null
                mRTCRoom?.destroy()
                mRTCRoom = null
                RTCVideo.destroyRTCVideo()
                mRTCVideo = null
                GalnoLixEngine.INSTANCE.engineState = 1
            }
        }

        // Only the first remote entry counts. Its rtt, or 0 when the array is null or empty, is
        // raised to at least 0 before being reported. An rtt of -1 therefore reports 0.
        override fun onNetworkQuality(
            localQuality: NetworkQualityStats, remoteQualities: Array<out NetworkQualityStats>?
        ) {
            super.onNetworkQuality(localQuality, remoteQualities)
            SdkLogger.i(TAG, "networkQualityRtt remoteQualities: $remoteQualities")
            val rtt = remoteQualities?.firstOrNull()?.let {
                it.rtt
            } ?: 0
            mPlayerListener?.networkQualityRtt(rtt.coerceAtLeast(0))
        }

        // Broadcasts are acted on only when the sender uid equals the pad code. Messages from any
        // other room member are logged and ignored.
        override fun onRoomMessageReceived(uid: String?, message: String) {
            super.onRoomMessageReceived(uid, message)
            SdkLogger.log("收到广播消息 uid: $uid message: $message  padCode: ${mPhonePlayConfig?.mBuilder?.padCode}")
            if (mPhonePlayConfig?.mBuilder?.padCode == uid) {
                MessageControl.onRoomMessageReceived(uid, message)
                disposeMessage(message)
            }
        }

        // Point-to-point messages are handled the same way: the pad-code sender check comes first,
        // then MessageControl, then disposeUserMessage.
        override fun onUserMessageReceived(uid: String?, message: String) {
            super.onUserMessageReceived(uid, message)
            SdkLogger.log("收到点对点消息 uid:$uid message :$message padCode: ${mPhonePlayConfig?.mBuilder?.padCode}")
            if (mPhonePlayConfig?.mBuilder?.padCode == uid) {
                MessageControl.onUserMessageReceived(uid, message)
                disposeUserMessage(message)
            }
        }

        // Asks the server for a fresh token using rtcSingleRomDto.roomToken, and applies the
        // returned token to mRTCRoom when the request succeeds.
        override fun onTokenWillExpire() {
            super.onTokenWillExpire()
            SdkLogger.i(TAG, "onTokenWillExpire")
            updateRoomToken(rtcSingleRomDto.roomToken, mRTCRoom)
        }

        // For the pad's non-audio stream, registers a custom renderer on the main stream key. The
        // renderer holds only a weak reference to this object and stores each frame for local
        // screenshots.
        override fun onUserPublishStream(uid: String, type: MediaStreamType?) {
            super.onUserPublishStream(uid, type)
            SdkLogger.i(TAG, "onUserPublishStream $type uid:$uid")
            if (uid == mPhonePlayConfig!!.mBuilder.padCode && type != MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO) {
                val remoteVideoSinkConfig = RemoteVideoSinkConfig()
                remoteVideoSinkConfig.pixelFormat = 1
                val remoteStreamKey = RemoteStreamKey(
                    rtcSingleRomDto.roomCode,
                    mPhonePlayConfig!!.mBuilder.padCode,
                    StreamIndex.STREAM_INDEX_MAIN
                )
                mRTCVideo?.setRemoteVideoRender(
                    remoteStreamKey,
                    VolcanoCustomRenderViewImpl(WeakReference(this@VolcanoCloudControlImpl)),
                    remoteVideoSinkConfig
                )
            }
        }

        // When the pad unpublishes its non-audio stream, the view's children are cleared on the UI
        // thread. Audio unpublishing changes nothing here.
        override fun onUserUnpublishStream(
            uid: String,
            type: MediaStreamType,
            reason: StreamRemoveReason
        ) {
            SdkLogger.i(TAG, "onUserUnPublishStream: $uid type: $type reason: $reason")
            if (uid == mPhonePlayConfig!!.mBuilder.padCode && type != MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO) {
                mWeakActivity!!.get()?.runOnUiThread {
                    mVolcanoCloudControlView?.removeAllViews()
                }
            }
        }

        // Once the pad itself joins, it is asked to refresh its UI, and then
        // cloudStreamControl(true) tells it to start pushing audio and video.
        override fun onUserJoined(userInfo: UserInfo, elapsed: Int) {
            super.onUserJoined(userInfo, elapsed)
            SdkLogger.i(TAG, "onUserJoined: ${userInfo.uid}")
            if (userInfo.uid == mPhonePlayConfig!!.mBuilder.padCode) {
                val updateMsg = GsonUtils.toJson(
                    mapOf<String, Any>(
                        "type" to "updateUiH5",
                    )
                )
                val simulationDto = SimulationDto(touchType = "eventSdk", content = updateMsg)
                sendUserMsg(
                    mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
                )
                cloudStreamControl(true)
            }
        }

        // Another member leaving is ignored. The pad leaving ends the whole session through
        // stop(), posted to the main thread.
        override fun onUserLeave(uid: String, reason: Int) {
            super.onUserLeave(uid, reason)
            SdkLogger.i(TAG, "onUserLeave: $uid")
            if (uid != mPhonePlayConfig!!.mBuilder.padCode) {
                return
            }
            mHandler.post {
                stop()
            }
        }

    }

    /*** 流事件 ***/
    private var mRTCVideoEventHandler = object : IRTCVideoEventHandler() {

        // Engine warnings and errors are forwarded with an empty message. The error branch logs at
        // warning level with a "warn" label.
        override fun onWarning(warn: Int) {
            super.onWarning(warn)
            SdkLogger.v(TAG, "Video onWarning warn: $warn")
            mPlayerListener?.onWarning(warn, "")
        }

        override fun onError(err: Int) {
            super.onError(err)
            SdkLogger.w(TAG, "Video onWarning err: $err")
            mPlayerListener?.onError(err, "")
        }

        // Cancels the 5 s timeout and reports "1" to the monitor. It then sets status 4, clears
        // SdkLogger.isError, records that a frame was shown, and notifies the stream listener
        // (missing frame sizes become 0) and the play listener with the configured definition.
        override fun onFirstRemoteVideoFrameRendered(
            remoteStreamKey: RemoteStreamKey?, frame: VideoFrameInfo?
        ) {
            super.onFirstRemoteVideoFrameRendered(remoteStreamKey, frame)
            SdkLogger.i(TAG, "onFirstRemoteVideoFrameRendered")
            mHandler.removeCallbacks(mReportReportRtcMonitorTask)
            toReportRtcMonitor("1")
            mCurrentState = 4
            SdkLogger.isError = false
            isShowFirstFrame = true
            mIStreamListener?.onFirstRemoteVideoFrame(
                mPhonePlayConfig!!.mBuilder.padCode, frame?.width ?: 0, frame?.height ?: 0
            )
            SdkLogger.i(TAG, "onFirstRemoteVideoFrame")
            val builder = mPhonePlayConfig!!.mBuilder
            mPlayerListener?.onPlaySuccess(
                builder.videoStreamProfileDto.definition
            )
            SdkLogger.i(TAG, "onPlaySuccess")
        }

        override fun onFirstRemoteVideoFrameDecoded(
            remoteStreamKey: RemoteStreamKey?, frame: VideoFrameInfo?
        ) {
            super.onFirstRemoteVideoFrameDecoded(remoteStreamKey, frame)
            SdkLogger.i(TAG, "setRemoteView onFirstRemoteVideoFrameDecoded")
        }

        // Every room-creation state change is reported through onError with the create-room-failed
        // text, whatever errorCode is.
        override fun onCreateRoomStateChanged(roomId: String?, errorCode: Int) {
            super.onCreateRoomStateChanged(roomId, errorCode)
            SdkLogger.i(TAG, "onCreateRoomStateChanged roomId: $roomId errorCode:$errorCode")
            mPlayerListener?.onError(
                errorCode, StringUtils.getString(R.string.arm_cloud_sdk_error_create_room_fail)
            )
        }

        override fun onFirstRemoteAudioFrame(remoteStreamKey: RemoteStreamKey?) {
            super.onFirstRemoteAudioFrame(remoteStreamKey)
            SdkLogger.i(TAG, "onFirstRemoteAudioFrame")
            mIStreamListener?.onFirstAudioFrame(
                mPhonePlayConfig!!.mBuilder.padCode
            )
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            super.onConnectionStateChanged(state, reason)
            SdkLogger.i(TAG, "onConnectionStateChanged: state: $state reason: $reason")
            mIStreamListener?.onStreamConnectionStateChanged(state, reason)
        }

        override fun onNetworkTypeChanged(type: Int) {
            super.onNetworkTypeChanged(type)
            SdkLogger.i(TAG, "onNetworkTypeChanged type: $type")
            mPlayerListener?.onNetworkChanged(type)
        }

        override fun onRemoteVideoStateChanged(
            streamKey: RemoteStreamKey?,
            videoState: RemoteVideoState?,
            videoStateReason: RemoteVideoStateChangeReason?
        ) {
            super.onRemoteVideoStateChanged(streamKey, videoState, videoStateReason)
            SdkLogger.w(
                TAG,
                "onRemoteVideoStateChanged streamKey: $streamKey videoState:$videoState videoStateReason:$videoStateReason"
            )
        }

    }

    /**
     * Handles broadcasts from the pad. The outer JSON gives a key and a data string, and the data
     * string is parsed again into a key-specific DTO. Unknown keys are ignored. Any parse or
     * runtime failure is caught and logged, so one bad message never escapes into the RTC
     * callback.
     */
    private fun disposeMessage(message: String?) {
        SdkLogger.d(TAG, "disposeMessage")
        // 刷新UI 控制Ime 停止推流
        try {
            val messageDto = Gson().fromJson(message, MessageReceivedDto::class.java)
            // refreshUiType updates the view and reports rotation as 1 when vertical and 0
            // otherwise. inputState shows or hides the soft keyboard. stopflow turns the pad's
            // code and msg into onError.
            when (messageDto.key) {
                "refreshUiType" -> {
                    val refreshUiMessageDto = GsonUtils.fromJson(
                        messageDto.data, RefreshUiMessageDto::class.java
                    )
                    mVolcanoCloudControlView?.disposeScreenRefresh(refreshUiMessageDto)
                    //横竖屏 屏幕旋转
                    mIStreamListener?.onScreenRotation(if (refreshUiMessageDto.isVertical) 1 else 0)
                }

                "inputState" -> {
                    // The keyboard needs a live activity. If it has been collected, the message is
                    // dropped.
                    val activity = mWeakActivity!!.get() ?: return
                    val imeDto = GsonUtils.fromJson(messageDto.data, KeyBoardMessageDto::class.java)
                    // Both branches set the IME options first, so the edit field carries the pad's
                    // options before the keyboard opens or closes. Both run on the UI thread
                    // because they touch views.
                    if (imeDto.isOpen) {
                        activity.runOnUiThread {
                            mVolcanoCloudControlView?.apply {
                                setImeOptions(imeDto.imeOptions)
                                getEt()?.let {
                                    KeyboardUtils.showSoftInput(it)
                                }
                            }
                        }
                    } else {
                        activity.runOnUiThread {
                            mVolcanoCloudControlView?.apply {
                                setImeOptions(imeDto.imeOptions)
                                getEt()?.let {
                                    KeyboardUtils.hideSoftInput(it)
                                }
                            }
                        }

                    }
                }

                "stopflow" -> {
                    // The code field is converted with toInt(). A non-numeric code throws and
                    // lands in the catch below.
                    val stopFlowDto =
                        GsonUtils.fromJson(messageDto.data, MessageDto::class.java)
                    // 停止推流
                    mPlayerListener?.onError(stopFlowDto.code.toInt(), stopFlowDto.msg)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            SdkLogger.e(
                TAG,
                "onRoomMessageReceived error: ${e.message}"
            )
        }
    }

    /**
     * Handles point-to-point messages from the pad. The same two-stage parse is used, but keys
     * here control local hardware or answer earlier requests. A return inside a branch exits the
     * whole method, which is how the CloudConfig permission flags veto a request. Exceptions are
     * caught and logged.
     */
    private fun disposeUserMessage(message: String) {
        SdkLogger.d(TAG, "disposeUserMessage")
        try {
            val messageReceivedDto =
                GsonUtils.fromJson(message, MessageReceivedDto::class.java)
            when (messageReceivedDto.key) {
                // 更新视频配置
                "videoControl" -> {
                    // Camera requests are ignored unless enableCamera is set. When they are
                    // allowed, the encoder is reconfigured and the front-camera flag saved before
                    // capture starts or stops, because startCaptureVideoAndAudio reads isFront.
                    if (!CloudConfig.Phone.enableCamera) return
                    val mediaControlDto = Gson().fromJson(
                        messageReceivedDto.data, MediaControlDto::class.java
                    )
                    resetVideoConfig(mediaControlDto)
                    isFront = mediaControlDto.isFront
                    if (mediaControlDto.isOpen) {
                        startCaptureVideoAndAudio(true, false)
                    } else {
                        stopRecord(true, false)
                    }
                }

                "inputAdb" -> {
                    // 执行Adb命令 执行结果回复
                    val executeAdbCommandResult = GsonUtils.fromJson(
                        messageReceivedDto.data, ExecuteAdbCommandResultDto::class.java
                    )
                    // Delivers the result of an earlier executeAdbCommand call to the registered
                    // callback.
                    mExecuteAdbCommandCallback?.onExecuteAdbCommandResult(
                        executeAdbCommandResult.isSuccess, executeAdbCommandResult.content
                    )
                }

                "vibratorControl" -> {
                    //云端操控震动配置
                    if (!CloudConfig.Phone.enableVibrator) return
                    // Vibration runs only when enableVibrator is set and an activity is available.
                    // A close request cancels any vibration in progress.
                    val vibrationDto = GsonUtils.fromJson(
                        messageReceivedDto.data, VibrationDto::class.java
                    )
                    if (vibrationDto.isOpen) {
                        val weakReference = mWeakActivity ?: return
                        val activity: FragmentActivity = weakReference.get() ?: return
                        VibratorHelper.vibrate(
                            activity,
                            vibrationDto.milliSeconds
                        )
                    } else {
                        VibratorHelper.cancel()
                    }
                }

                "sensorControl" -> {
                    //云端操控感应器配置
                    if (!CloudConfig.Phone.enableGyroscopeSensor) return
                    // The data string itself is the switch: "true" in any letter case starts
                    // gyroscope forwarding, and anything else stops it.
                    if (messageReceivedDto.data.toBoolean()) {
                        // 开启陀螺仪回传
                        toStartGyroscopeSensor()
                    } else {
                        // 关闭陀螺仪回传
                        mGyroscopeSensorService.stop()
                    }
                }

                "audioControl" -> {
                    // Microphone requests are ignored unless enableMic is set. Only audio is
                    // started or stopped, and isFront is still updated.
                    if (!CloudConfig.Phone.enableMic) return
                    val mediaControlDto = Gson().fromJson(
                        messageReceivedDto.data, MediaControlDto::class.java
                    )
                    isFront = mediaControlDto.isFront
                    if (mediaControlDto.isOpen) {
                        startCaptureVideoAndAudio(
                            false, true
                        )
                    } else {
                        stopRecord(
                            false, true
                        )
                    }
                }

                "callBack" -> {
                    // Replies to earlier requests arrive wrapped in a callBack message with its
                    // own type and data. Each type is parsed into its DTO and passed to the
                    // matching listener.
                    val regularEntityDto = Gson().fromJson(
                        messageReceivedDto.data, CallBackMessageDto::class.java
                    )
                    when (regularEntityDto.type) {
                        "startVideoInjection", "stopVideoInjection" -> {
                            val injectVideoDto = Gson().fromJson(
                                regularEntityDto.data, InjectVideoDto::class.java
                            )
                            mIInjectVideoListener?.onInjectCallBack(
                                injectVideoDto.code, injectVideoDto.content
                            )
                        }

                        "injectionVideoStats" -> {
                            val injectVideoStateDto = Gson().fromJson(
                                regularEntityDto.data, InjectVideoStateDto::class.java
                            )
                            // Maps the pad's status text to a number: "live" gives 0, and any
                            // other status, including a missing one, gives 1.
                            val injectState = if (injectVideoStateDto.status != "live") 1 else 0
                            mIInjectVideoListener?.onVideoInjectInfo(
                                injectState, injectVideoStateDto.path
                            )
                        }

                        "definition" -> {
                            val videoStreamProfileChangeDto = Gson().fromJson(
                                regularEntityDto.data, VideoStreamProfileChangeDto::class.java
                            )
                            // Success is reported only when code equals 0. The from and to values
                            // are passed through unchanged.
                            mStreamProfileChangeCallBack?.onVideoStreamProfileChange(
                                videoStreamProfileChangeDto.code == 0,
                                videoStreamProfileChangeDto.from,
                                videoStreamProfileChangeDto.to
                            )

                        }

                        "remoteLocationUpdated" -> {
                            val locationInfo = Gson().fromJson(
                                regularEntityDto.data, LocationInfo::class.java
                            )
                            mLocationEventListener?.onRemoteLocationUpdated(
                                locationInfo
                            )
                        }

                        "sentLocalLocation" -> {
                            val locationRequestInfo = Gson().fromJson(
                                regularEntityDto.data, LocationInfo::class.java
                            )
                            mLocationEventListener?.onSentLocalLocation(
                                locationRequestInfo
                            )
                        }
                    }
                }

                "locationControl" -> mWeakActivity!!.get()?.runOnUiThread {
                    //云端操控 位置信息监听
                    if (!CloudConfig.Phone.enableLocationService) return@runOnUiThread
                    SdkLogger.i(
                        TAG, "locationControl data " + messageReceivedDto.data
                    )
                    // Runs on the UI thread. Data that is blank or contains no "{" is rejected
                    // before parsing. The data holds a nested JSON string, so requestOptions is
                    // parsed a second time, and a failure at either step stops here.
                    if (messageReceivedDto.data.isBlank() || !messageReceivedDto.data.contains("{")) {
                        SdkLogger.i(
                            TAG, "locationControl 数据不匹配"
                        )
                        return@runOnUiThread
                    }
                    val requestOptionsDto: RequestOptionsDto
                    val options: RequestOptions
                    try {
                        requestOptionsDto = GsonUtils.fromJson(
                            messageReceivedDto.data, RequestOptionsDto::class.java
                        )
                        options = GsonUtils.fromJson(
                            requestOptionsDto.requestOptions, RequestOptions::class.java
                        )
                    } catch (e: Throwable) {
                        SdkLogger.e(TAG, "locationControl parse error: ${e.message}")
                        return@runOnUiThread
                    }
                    val isOpen: Boolean = requestOptionsDto.isOpen
                    // Mode 0 serves the request from this device's own location. Mode 1 hands the
                    // options to the location listener so the app can answer. Any other mode does
                    // nothing.
                    when (CloudConfig.Phone.locationServiceMode) {
                        0 -> if (isOpen) {
                            toStartLocation()
                        } else {
                            stopLocation()
                        }

                        1 -> if (isOpen) {
                            mLocationEventListener?.onReceivedRemoteLocationRequest(
                                options
                            )
                        } else {
                            mLocationEventListener?.onRemoteLocationRequestEnded()
                        }
                    }
                }

                "videoAndAudioControl" -> {
                    // Combined request. Opening reconfigures the encoder and starts whichever of
                    // camera and mic is enabled in CloudConfig. Closing stops both regardless of
                    // the flags.
                    val mediaControlDto = Gson().fromJson(
                        messageReceivedDto.data, MediaControlDto::class.java
                    )
                    isFront = mediaControlDto.isFront
                    if (mediaControlDto.isOpen) {
                        resetVideoConfig(mediaControlDto)
                        startCaptureVideoAndAudio(
                            CloudConfig.Phone.enableCamera,
                            CloudConfig.Phone.enableMic
                        )
                    } else {
                        stopRecord(
                            true, true
                        )
                    }
                }

            }
        } catch (e: Throwable) {
            SdkLogger.e(
                TAG,
                "onUserMessageReceived error: ${e.message}"
            )
        }
    }

    /**
     * Applies the pad's encoder settings only when all five values are present and width, height
     * and frame are non-zero. Example: width 0 or a null minBit leaves the current encoder config
     * unchanged.
     */
    private fun resetVideoConfig(
        mediaControlDto: MediaControlDto
    ) {
        //宽高 帧率 码率 低码率
        if (mediaControlDto.width == null || mediaControlDto.width == 0) return
        if (mediaControlDto.height == null || mediaControlDto.height == 0) return
        if (mediaControlDto.frame == null || mediaControlDto.frame == 0) return
        if (mediaControlDto.maxBit == null) return
        if (mediaControlDto.minBit == null) return
        // Argument order matches the defaults in initRtc(): width, height, frame rate, maxBit,
        // minBit.
        val encoderConfig = VideoEncoderConfig(
            mediaControlDto.width!!,
            mediaControlDto.height!!,
            mediaControlDto.frame!!,
            mediaControlDto.maxBit!!,
            mediaControlDto.minBit!!
        )
        SdkLogger.i(
            TAG,
            "capture captureWidth: ${mediaControlDto.width}"
        )
        SdkLogger.i(
            TAG,
            "capture captureHeight: ${mediaControlDto.height}"
        )
        mRTCVideo?.setVideoEncoderConfig(encoderConfig)
    }

    private fun reportLog() {
    }

    private fun resetBuilder(mBuilder: PhonePlayConfig.Builder): PhonePlayConfig.Builder {
        mBuilder.remoteLocationMock = CloudConfig.Phone.remoteLocationMock
        mBuilder.enableCamera = CloudConfig.Phone.enableCamera
        mBuilder.enableMic = CloudConfig.Phone.enableMic
        mBuilder.enableCloudToRealPhone = CloudConfig.Phone.enableCloudToRealPhone
        mBuilder.enableRealPhoneToCloud = CloudConfig.Phone.enableRealPhoneToCloud
        mBuilder.enableLocationService = CloudConfig.Phone.enableLocationService
        mBuilder.enableLocalKeyboard = CloudConfig.Phone.enableLocalKeyboard
        mBuilder.enableGyroscopeSensor = CloudConfig.Phone.enableGyroscopeSensor
        mBuilder.enableVibrator = CloudConfig.Phone.enableVibrator
        mBuilder.videoStreamProfileDto = CloudConfig.Phone.videoStreamProfileDto
        mBuilder.videoRenderMode = CloudConfig.Video.videoRenderMode
        mBuilder.videoRotationMode = CloudConfig.Video.videoRotationMode
        mBuilder.streamType = CloudConfig.Video.streamType
        mBuilder.autoRecycleTime = CloudConfig.Phone.autoRecycleTime
        mBuilder.rotation = CloudConfig.Phone.rotation
        return mBuilder
    }

    /**
     * Copies the play config into the global CloudConfig so later code can read it without the
     * builder. enableVibrator is not copied here; sendStickyEvents sets it after the join through
     * enableVibrator().
     */
    private fun initConfig(phonePlayConfig: PhonePlayConfig) {
        SdkLogger.d(TAG, "initConfig  phonePlayConfig: $phonePlayConfig")
        // The pad code and stream type go through update methods instead of plain assignment.
        CloudConfig.Phone.updatePadCode(phonePlayConfig.mBuilder.padCode)
        //相机麦克风使用权限
        CloudConfig.Phone.enableCamera = phonePlayConfig.mBuilder.enableCamera
        CloudConfig.Phone.enableMic = phonePlayConfig.mBuilder.enableMic
        //复制粘贴功能
        CloudConfig.Phone.enableCloudToRealPhone = phonePlayConfig.mBuilder.enableCloudToRealPhone
        CloudConfig.Phone.enableRealPhoneToCloud = phonePlayConfig.mBuilder.enableRealPhoneToCloud
        //开启陀螺仪
        CloudConfig.Phone.enableGyroscopeSensor = phonePlayConfig.mBuilder.enableGyroscopeSensor
        //使用本地键盘输入
        CloudConfig.Phone.enableLocalKeyboard = phonePlayConfig.mBuilder.enableLocalKeyboard
        //开启位置权限
        CloudConfig.Phone.enableLocationService = phonePlayConfig.mBuilder.enableLocationService
        //自动回收
        CloudConfig.Phone.autoRecycleTime = phonePlayConfig.mBuilder.autoRecycleTime
        //视频渲染与旋转
        CloudConfig.Video.videoRenderMode = phonePlayConfig.mBuilder.videoRenderMode
        CloudConfig.Video.videoRotationMode = phonePlayConfig.mBuilder.videoRotationMode
        CloudConfig.Video.updateStreamType(phonePlayConfig.mBuilder.streamType)
    }

    /**
     * Shuts down any previous scheduler before creating a new one. The single worker thread is
     * named with a suffix from 1 to 100; for example, a random value of 0.537 gives 53 + 1 = 54.
     */
    private fun initExecutors() {
        mExecutor?.shutdownNow()
        mExecutor = Executors.newScheduledThreadPool(
            1
        ) {
            Executors.defaultThreadFactory().newThread(it)
                .apply {
                    name =
                        "Thread_VolcanoCloudControlImpl_${(100 * Math.random()).toInt() + 1}"
                }
        }
    }

    /**
     * Creates new service objects for each session. Callers must fetch them again through the
     * getters after another play().
     */
    private fun initCloudService() {
        SdkLogger.d(TAG, "initCloudService")
        mClipBoardService = ClipBoardServiceImpl()
        mLocationService = LocationServiceImpl()
        mMessageChannel =
            MessageChannelImpl()
        mLocalInputManager = LocalInputManagerImpl()
    }

    /**
     * Does nothing without a live activity, leaving engine and room null. toJoinRoom() then
     * reports the join failure. Otherwise it creates the engine with the room's appId and the
     * video event handler, sets defaults, creates and wires the room, initialises the controller,
     * applies the stream type, and taps remote audio.
     */
    private fun initRtc() {
        //引擎
        SdkLogger.i(TAG, "初始化Rtc")
        mWeakActivity?.get()?.let {
            RTCVideo.createRTCVideo(
                it,
                rtcSingleRomDto.appId,
                mRTCVideoEventHandler,
                null,
                null
            ).apply {
                mRTCVideo = this
            }
            // Default encoder: 720 by 1280 at 60, maxBit -1, minBit 800. resetVideoConfig replaces
            // it when the pad sends its own values.
            val videoEncoderConfig = VideoEncoderConfig(
                720, 1280, 60, -1, 800
            )
            mRTCVideo?.setVideoEncoderConfig(videoEncoderConfig)
            //设置音频场景
            mRTCVideo?.setAudioScenario(
                AudioScenarioType.AUDIO_SCENARIO_HIGHQUALITY_COMMUNICATION
            )
            //房间
            mRTCRoom = mRTCVideo?.createRTCRoom(rtcSingleRomDto.roomCode)
            mRTCRoom?.setRTCRoomEventHandler(mRTCRoomEventHandler)
            // The controller gets the room, engine, user id and room code. Its sendUserMessage and
            // sendRoomMessage are what the MessageControl send callback calls.
            val volcanoRtcControl = VolcanoRtcControlImpl()
            mRtcCloudControlImpl = volcanoRtcControl
            volcanoRtcControl.initRtcControl(
                mRTCRoom, mRTCVideo!!,
                mPhonePlayConfig!!.mBuilder.userId, rtcSingleRomDto.roomCode
            )
            // Applies the configured stream type to the fresh controller: "audio" mutes video,
            // "video" mutes audio, and "both" resumes. Other values leave the defaults.
            when (CloudConfig.Video.streamType) {
                "audio" -> mRtcCloudControlImpl?.muteVideo(true)
                "video" -> mRtcCloudControlImpl?.muteAudio(true)
                "both" -> mRtcCloudControlImpl?.resumePlay()
            }
            // Remote user audio is delivered at 44100 Hz stereo. Only the remote-user hook
            // forwards data, passing each frame buffer to the stream listener. The other three
            // hooks are empty.
            val audioFormat = AudioFormat(
                AudioSampleRate.AUDIO_SAMPLE_RATE_44100,
                AudioChannel.AUDIO_CHANNEL_STEREO, 2048
            )
            mRTCVideo?.enableAudioFrameCallback(
                AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER, audioFormat
            )
            mRTCVideo?.registerAudioFrameObserver(object : IAudioFrameObserver {
                override fun onRecordAudioFrame(audioFrame: IAudioFrame?) {}

                override fun onPlaybackAudioFrame(audioFrame: IAudioFrame?) {}

                override fun onRemoteUserAudioFrame(
                    streamKey: RemoteStreamKey?, audioFrame: IAudioFrame?
                ) {
                    audioFrame?.getDataBuffer()?.let { it ->
                        mIStreamListener?.onRemoteAudio(it)
                    }
                }

                override fun onMixedAudioFrame(audioFrame: IAudioFrame?) {}

            })
        }
    }

    /**
     * Creates the render view, gives it the engine, activity, pad code and room code and the
     * current rotation and render modes, then replaces whatever the container held. Because it
     * runs after initRtc(), the view gets the engine just created, or null if none was made.
     */
    private fun initView(mActivity: Activity, mViewGroup: ViewGroup) {
        SdkLogger.d(TAG, "initView")
        mVolcanoCloudControlView = CloudControlView(mActivity)
        val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        mVolcanoCloudControlView?.setRtcVideo(mRTCVideo)
        mVolcanoCloudControlView?.setActivity(
            mActivity
        )
        mVolcanoCloudControlView?.setCloudUserAndRoom(
            mPhonePlayConfig!!.mBuilder.padCode, rtcSingleRomDto.roomCode
        )
        mVolcanoCloudControlView?.setVideoRotationMode(CloudConfig.Video.videoRotationMode)
        mVolcanoCloudControlView?.setVideoRenderMode(
            CloudConfig.Video.videoRenderMode)
        // Applies an observer set before play() so that it is not lost when the view is created.
        mPendingInputObserver?.let {
            mVolcanoCloudControlView?.apply {
                setInputObserver(it)
            }
        }
        // Clears the container first, so a repeated play() leaves only the newest view inside it.
        mViewGroup.removeAllViews()
        mViewGroup.addView(
            mVolcanoCloudControlView, layoutParams
        )

    }

    /**
     * Registers two callbacks with MessageControl: one that passes recycle-time results to the
     * caller, and the sender that every outgoing message passes through.
     */
    private fun initOverTime() {
        SdkLogger.i(TAG, "initOverTime")
        // Routing rule for the sender: a blank uid becomes a room broadcast, and any other uid a
        // message to that user. After stop() sets the controller to null, both calls do nothing.
        MessageControl.init(
            { time ->
                mAutoRecycleTimeCallback?.onResult(time)
            }
        ) { uid, message ->
            if (uid.isBlank()) {
                mRtcCloudControlImpl?.sendRoomMessage(
                    message
                )
            } else {
                mRtcCloudControlImpl?.sendUserMessage(
                    uid, message
                )
            }
        }
    }

    /*** 开启位置上报 ***/
    internal fun startLocation() {
        // Forwards each location fix from LocationHelper to the location service. The satellite
        // count comes from the fix extras and defaults to 0 when absent. It is reached directly,
        // or through reflection once the location permission is granted.
        SdkLogger.d(TAG, "startLocation")
        mWeakActivity?.get()?.let { activity ->
            LocationHelper.start(activity) {
                val satellites = it.extras?.getInt("satellites") ?: 0
                mLocationService?.remoteLocationMock(
                    it.latitude,
                    it.longitude,
                    it.altitude,
                    it.bearing,
                    it.accuracy,
                    it.speed,
                    it.time,
                    it.elapsedRealtimeNanos,
                    satellites
                )
            }
        }
    }

    /**
     * Used for local location mode and when the pad ends a location request.
     */
    private fun stopLocation() {
        SdkLogger.d(TAG, "stopLocation")
        LocationHelper.stop()
    }

    /**
     * Builds the screenshot from the last frame the custom renderer stored. Nothing happens, and
     * the callback is not called, until at least one frame has arrived or if the bitmap comes back
     * null.
     */
    private fun toScreenShot() {
        SdkLogger.d(TAG, "toScreenShot")
        if (mVideoByteArray != null && mVideoWidth != null && mVideoHeight != null) {
            val bitmap = BitmapUtils.toBitmap(
                mVideoByteArray!!,
                mVideoWidth!!,
                mVideoHeight!!,
                1
            )
            bitmap?.let {
                mScreenShotCallBack?.onScreenShot(it)
            }
        }
    }

    /*** 开通加速计传感器 ***/
    private fun toStartAccelerometerSensor() {
        // Starts two streams together: gravity readings are tagged "gravity" and accelerometer
        // readings "acceleration". Each event becomes an sdkSensor event holding x, y and z and is
        // sent to both the pad user and the room. A failure in one event is logged and does not
        // stop the stream.
        SdkLogger.d(TAG, "toStartAccelerometerSensor")
        mWeakActivity?.get()?.let { activity ->
            mGravitySensorService.start(
                activity
            ) {
                it?.let {
                    try {
                        if (it.sensor.type == Sensor.TYPE_GRAVITY) {
                            val values = it.values
                            val sensorX = values[0]
                            val sensorY = values[1]
                            val sensorZ = values[2]
                            mGravitySensorMap["type"] = "sdkSensor"
                            mGravitySensorMap["sensorType"] = "gravity"
                            mGravitySensorMap["x"] = sensorX
                            mGravitySensorMap["y"] = sensorY
                            mGravitySensorMap["z"] = sensorZ
                            val jsonMessage = GsonUtils.toJson(mGravitySensorMap)
                            val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
                            sendUserAndRoomMsg(
                                mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
                            )
                        }
                    } catch (e: Throwable) {
                        SdkLogger.w(
                            TAG, "startSensor error msg: ${e.message}"
                        )
                    }
                }
            }
            mAccelerometerSensorService.start(
                activity
            ) {
                it?.let {
                    try {
                        if (it.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                            val values = it.values
                            val sensorX = values[0]
                            val sensorY = values[1]
                            val sensorZ = values[2]
                            mAccelerometerSensorMap["type"] = "sdkSensor"
                            mAccelerometerSensorMap["sensorType"] = "acceleration"
                            mAccelerometerSensorMap["x"] = sensorX
                            mAccelerometerSensorMap["y"] = sensorY
                            mAccelerometerSensorMap["z"] = sensorZ
                            val jsonMessage = GsonUtils.toJson(mAccelerometerSensorMap)
                            val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
                            sendUserAndRoomMsg(
                                mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
                            )
                        }
                    } catch (e: Throwable) {
                        SdkLogger.w(
                            TAG, "startSensor error msg: ${e.message}"
                        )
                    }
                }
            }
        }
    }

    /*** 开通陀螺仪传感器 ***/
    private fun toStartGyroscopeSensor() {
        // Same flow as the accelerometer starter, with one gyroscope stream tagged "gyroscope".
        // The start is reached from enableGyroscopeSensor and from the pad's sensorControl
        // message.
        SdkLogger.d(TAG, "toStartGyroscopeSensor")
        mWeakActivity?.get()?.let { activity ->
            mGyroscopeSensorService.start(
                activity
            ) {
                it?.let {
                    try {
                        if (it.sensor.type == Sensor.TYPE_GYROSCOPE) {
                            val values = it.values
                            val sensorX = values[0]
                            val sensorY = values[1]
                            val sensorZ = values[2]
                            mGyroscopeSensorMap["type"] = "sdkSensor"
                            mGyroscopeSensorMap["sensorType"] = "gyroscope"
                            mGyroscopeSensorMap["x"] = sensorX
                            mGyroscopeSensorMap["y"] = sensorY
                            mGyroscopeSensorMap["z"] = sensorZ
                            val jsonMessage = GsonUtils.toJson(mGyroscopeSensorMap)
                            val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
                            sendUserAndRoomMsg(
                                mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
                            )
                        }
                    } catch (e: Throwable) {
                        SdkLogger.w(
                            TAG, "startSensor error msg: ${e.message}"
                        )
                    }
                }
            }
        }
    }

    /**
     * Records the join time and arms the 5 s monitor timeout before calling joinRoom, so the
     * timeout covers the whole join. A null room or a non-zero return reports 10001. The real
     * outcome still comes later through onRoomStateChanged.
     */
    private fun toJoinRoom() {
        val config = RTCRoomConfig(
            ChannelProfile.CHANNEL_PROFILE_COMMUNICATION,
            false,
            true,
            true
        )
        RtcMonitorInfo.joinRoomTime =
            System.currentTimeMillis()
        mHandler.postDelayed(mReportReportRtcMonitorTask, 5000)
        val code: Int? = mRTCRoom?.let {
            it.joinRoom(
                rtcSingleRomDto.roomToken,
                UserInfo.create(mPhonePlayConfig!!.mBuilder.userId, ""),
                config
            )
        }
        if (code == null || code != 0) {
            mPlayerListener?.onError(
                10001, StringUtils.getString(R.string.arm_cloud_sdk_error_join_room_fail)
            )
        }
        SdkLogger.i(
            TAG,
            "加入房间 rRoomCode: ${mRTCRoom?.roomId}  $code"
        )
    }

    /**
     * Reports 10000 with the given text and returns false when obj is null. play() stops at the
     * first false.
     */
    private fun checkParameterNotNull(obj: Any?, msg: String): Boolean {
        if (obj == null) {
            mPlayerListener?.onError(10000, msg)
            return false
        }
        return true
    }

    /**
     * 更新TOKEN
     */
    private fun updateRoomToken(oldToken: String, rtcRoom: RTCRoom?) {
        // Needs the activity as the request Context and does nothing without it. On success, a
        // non-null result updates the room that was passed in, so the same method serves both the
        // main room and the multi-control room. Failures are only logged.
        mWeakActivity?.get()?.let { context ->
            (HttpRequest(context).api(
                UpdateTokenApi()
                    .setRoomToken(
                        oldToken
                    ) as RequestApi
            ) as HttpRequest).request(object : OnRequestCallBack<VolcanoRtcRomDto> {
                override fun onCall(folder: VolcanoRtcRomDto?) {
                    SdkLogger.i(TAG, "updateRoomToken success")
                    folder?.let {
                        rtcRoom?.updateToken(folder.roomToken)
                    }
                }

                override fun getCode(errorCode: String?) {
                    SdkLogger.i(TAG, "updateRoomToken errorCode: $errorCode")
                }

                override fun getMsg(errorMsg: String?) {
                    SdkLogger.i(TAG, "updateRoomToken errorMsg: $errorMsg")
                }

            })
        }
    }

    /**
     * Stops everything local that can keep running after a session: location, vibration and all
     * three sensor streams. Stopping one that was never started is part of the normal stop path.
     */
    private fun stopSystemService() {
        SdkLogger.d(TAG, "stopSystemService")
        LocationHelper.stop()
        VibratorHelper.cancel()
        mGyroscopeSensorService.stop()
        mGravitySensorService.stop()
        mAccelerometerSensorService.stop()
    }

    /**
     * Returns null without any multi-control room data. Otherwise it creates a second room on the
     * same engine and joins it with the same user id, so the session is in two rooms at once. A
     * failed join reports 10004, but the room is still returned.
     */
    private fun createMultiRoom(): RTCRoom? {
        val multiRomDto = rtcMultiRomDto ?: return null
        val multiRTCRoom = mRTCVideo?.createRTCRoom(
            multiRomDto.roomCode
        )
        // The pad list is read once here. Later changes to the builder do not reach this room's
        // handlers.
        val multiCloudPhones = mPhonePlayConfig!!.mBuilder.multiPadCodes
        multiRTCRoom?.setRTCRoomEventHandler(object : IRTCRoomEventHandler() {

            override fun onRoomStateChanged(roomId: String?, uid: String?, state: Int, extraInfo: String?) {
                super.onRoomStateChanged(roomId, uid, state, extraInfo)
                SdkLogger.d(
                    TAG, "createMultiRoom onRoomStateChanged roomId: $roomId" + " uid:$uid"
                            + " state:$state" + " extraInfo:$extraInfo"
                )
                // On a successful join, the full pad list is broadcast to this room. The same two
                // state values as in the main room count as joined.
                if (state == -2016 || state == 0) {
                    enableMultiControl(multiCloudPhones)
                }
            }

            // Pads reach toEnableMultiControl either by joining the room or by sending a
            // "userjoin" message, so a pad already in the room can still be enabled.
            // toEnableMultiControl filters out users that are not listed.
            override fun onUserJoined(userInfo: UserInfo, elapsed: Int) {
                super.onUserJoined(userInfo, elapsed)
                SdkLogger.w(
                    TAG, "createMultiRoom onUserJoined userInfo $userInfo"
                )
                toEnableMultiControl(userInfo.uid, multiCloudPhones)
            }

            override fun onUserMessageReceived(uid: String?, message: String?) {
                SdkLogger.w(
                    TAG, "onUserMessageReceived " + uid + "  message:" + message
                )
                if (uid.isNullOrBlank()) {
                    return
                }
                if (message.isNullOrBlank()) {
                    return
                }
                val messageReceivedDto =
                    GsonUtils.fromJson(message, MessageReceivedDto::class.java)
                when (messageReceivedDto.key) {
                    "userjoin" -> toEnableMultiControl(uid, multiCloudPhones)
                }
            }

            // A leave is reported only when multi-control is on, the list is not empty, and the
            // uid is one of the listed pads.
            override fun onUserLeave(uid: String?, reason: Int) {
                super.onUserLeave(uid, reason)
                if (mPhonePlayConfig!!.mBuilder.enableMultiControl) {
                    if (multiCloudPhones.isEmpty()) return
                    if (uid.isNullOrEmpty()) return
                    if (multiCloudPhones.contains(uid)) {
                        mPlayerListener?.onMultiCloudPhoneLeave(uid)
                    }
                }
            }

            // Refreshes this room's token using the multi-control room's own original token.
            override fun onTokenWillExpire() {
                super.onTokenWillExpire()
                updateRoomToken(multiRomDto.roomToken, multiRTCRoom)
            }

        })
        val config = RTCRoomConfig(
            ChannelProfile.CHANNEL_PROFILE_COMMUNICATION,
            false,
            true,
            true
        )
        val code = multiRTCRoom?.joinRoom(
            multiRomDto.roomToken,
            UserInfo.create(mPhonePlayConfig!!.mBuilder.userId, ""),
            config
        )
        if (code == null || code != 0) {
            mPlayerListener?.onError(
                10004, StringUtils.getString(R.string.arm_cloud_sdk_error_join_multi_room_fail)
            )
        }
        SdkLogger.i(
            TAG,
            "createMultiRoom 加入房间 rRoomCode: ${multiRTCRoom?.roomId}  $code"
        )
        return multiRTCRoom
    }

    /**
     * Skips when multi-control is off, the list is empty, or the uid is not listed. Otherwise it
     * reports the join and sends that pad an openGroupControl message with isOpen true. Errors are
     * caught and logged.
     */
    private fun toEnableMultiControl(uid: String, multiCloudPhones: List<String>) {
        try {
            if (!mPhonePlayConfig!!.mBuilder.enableMultiControl || multiCloudPhones.isEmpty()) {
                SdkLogger.d(
                    TAG, "未开启群控/群控设备为空"
                )
                return
            }
            if (!multiCloudPhones.contains(uid)) {
                SdkLogger.d(
                    TAG, "当前云机未包含在群控云机"
                )
                return
            }
            mPlayerListener?.onMultiCloudPhoneJoin(uid)
            enableMultiControl(uid, true)
        } catch (e: Throwable) {
            SdkLogger.w(
                TAG,
                "createMultiRoom error: ${e.message}"
            )
        }
    }

    /**
     * Broadcast form: content {"pads":[...]} with touchType "openGroupControl", sent to the whole
     * room through an empty uid.
     */
    private fun enableMultiControl(pads: List<String>) {
        SdkLogger.i(
            TAG, "enableMultiControl"
        )
        val map = HashMap<String, Any>()
        map["pads"] = pads
        val jsonMessage = GsonUtils.toJson(map)
        val jsonDto =
            GsonUtils.toJson(SimulationDto(content = jsonMessage, touchType = "openGroupControl"))
        sendRoomMessage(jsonDto)
    }

    /**
     * Per-pad form: content {"isOpen":...} sent point-to-point to one pad.
     */
    private fun enableMultiControl(userId: String, isOpen: Boolean) {
        SdkLogger.i(
            TAG,
            "enableMultiControl  userId:$userId  isOpen:$isOpen"
        )
        val map = HashMap<String, Any>()
        map["isOpen"] = isOpen
        val jsonMessage = GsonUtils.toJson(map)
        val jsonDto = GsonUtils.toJson(
            SimulationDto(
                content = jsonMessage, touchType = "openGroupControl"
            )
        )
        sendUserMsg(userId, jsonDto)
    }

    /**
     * The empty uid is what makes the MessageControl sender choose sendRoomMessage.
     */
    private fun sendRoomMessage(msg: String) {
        MessageControl.sendMessage("", msg)
    }

    /**
     * Posts one monitor record: pad code, join time, the time of this check, stream type 1, and
     * the result string ("0" from the timeout, "1" from the first frame). The response is ignored.
     */
    private fun toReportRtcMonitor(result: String) {
        SdkLogger.i(TAG, "toReportRtcMonitor result:$result")
        val api = ReportRtcMonitorApi().apply {
            this.padCode = RtcMonitorInfo.padCode
            this.joinRoomTime = RtcMonitorInfo.joinRoomTime
            this.judgeTime = System.currentTimeMillis()
            this.streamType = 1
            this.result = result
        }
        (HttpRequest(ApplicationLifecycle.getInstance()).api(
            api as RequestApi
        ) as HttpRequest)
            .request(object : OnRequestCallBack<String> {
                override fun onCall(folder: String?) {
                }

                override fun getCode(errorCode: String?) {
                }

                override fun getMsg(errorMsg: String?) {
                }

            })
    }

    /**
     * Sends the first item of the phone's primary clip to the pad and the room, but only when
     * phone-to-cloud copy is enabled. A missing clip, a missing item, or null or blank text sends
     * nothing.
     */
    private fun sendClipBoard() {
        SdkLogger.d(
            TAG, "sendClipBoard"
        )
        if (CloudConfig.Phone.enableRealPhoneToCloud) {
            mWeakActivity!!.get()?.let {
                val cmb: ClipboardManager =
                    it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                if (cmb.hasPrimaryClip()) {
                    val item = cmb.primaryClip?.getItemAt(0) ?: return
                    val text = item.text
                    if (text == null || text.isBlank()) {
                        return
                    }
                    val clipText = item.text.toString()
                    SdkLogger.log("发送剪贴板内容: $clipText")
                    val data = SimulationDto(text = clipText, touchType = "clipboard")
                    sendUserAndRoomMsg(mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(data))
                }
            }
        }
    }

    /**
     * Tells the pad to start or stop pushing audio and video by sending an eventSdk of type
     * openAudioAndVideo. Called with true when the pad joins and by resumePlay, and with false by
     * pause.
     */
    private fun cloudStreamControl(isPush: Boolean) {
        SdkLogger.d(TAG, "cloudStreamControl isPush:$isPush")
        //通知云机推流或者停止推流
        val simulationMessage = HashMap<String, Any>()
        simulationMessage["type"] = "openAudioAndVideo"
        simulationMessage["isOpen"] = isPush//true 推流 false 停止推流
        val messageBody = GsonUtils.toJson(simulationMessage)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = messageBody)
        sendUserAndRoomMsg(
            mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
        )
    }

    /**
     * Pushes the saved builder settings to the pad after the join: local keyboard, gyroscope,
     * vibrator, location switch, and any preset mock location. enableGyroscopeSensor(true) also
     * starts the local gyroscope stream.
     */
    private fun sendStickyEvents() {
        SdkLogger.d(TAG, "sendStickyEvents")
        val builder = mPhonePlayConfig!!.mBuilder
        enableLocalKeyboard(builder.enableLocalKeyboard)
        enableGyroscopeSensor(builder.enableGyroscopeSensor)
        enableVibrator(builder.enableVibrator)
        mLocationService?.enableLocationService(builder.enableLocationService)
        builder.remoteLocationMock?.let {
            mLocationService?.remoteLocationMock(it.latitude, it.longitude)
        }
    }

    /**
     * The pad code is passed as userId, so the sender sends a point-to-point message rather than a
     * broadcast.
     */
    private fun sendUserMsg(userId: String, msg: String) {
        MessageControl.sendMessage(userId, msg)
    }

    private fun captureH264() {
        mRTCVideo?.registerRemoteEncodedVideoFrameObserver(object :
            IRemoteEncodedVideoFrameObserver {
            override fun onRemoteEncodedVideoFrame(
                remoteStreamKey: RemoteStreamKey?, encodedVideoFrame: RTCEncodedVideoFrame
            ) {
                if (p == null) {
                    path =
                        mWeakActivity?.get()?.filesDir?.toString() + File.separator + "dump_" + System.currentTimeMillis() + ".h264"
                    p = FileDumper(path)
                }
                val array = ByteArray(encodedVideoFrame.buffer.capacity())
                encodedVideoFrame.buffer.get(array)
                p!!.write(array)
            }
        })
    }

    /*** 开启摄像头/麦克风采集并推流 ***/
    internal fun captureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean, isFront: Boolean) {
        // Turns on capture and publishing for each requested track. The camera argument is
        // !isFront because switchCamera takes an isBack flag: isFront true selects the non-back
        // camera. Callers must have checked permissions first; startCaptureVideoAndAudio does
        // that.
        SdkLogger.d(
            TAG,
            "captureVideoAndAudio isOpenVideo:$isOpenVideo isOpenAudio:$isOpenAudio isFront:$isFront"
        )
        if (isOpenVideo) {
            //开启摄像头
            mRtcCloudControlImpl?.videoCapture(true)
            mRtcCloudControlImpl?.publishVideoStream(true)
            mRtcCloudControlImpl?.switchCamera(!isFront)
        }
        if (isOpenAudio) {
            mRtcCloudControlImpl?.audioCapture(true)
            mRtcCloudControlImpl?.publishAudioStream(true)
        }
    }

    /**
     * Collects the permissions not yet granted. It returns true only when none are missing.
     * Otherwise it requests the missing ones under questCode and returns false. It also returns
     * false, without requesting, when the activity is gone.
     */
    private fun checkPermission(permissions: Array<out String>, questCode: Int): Boolean {
        SdkLogger.d(TAG, "checkPermission permissions:$permissions")
        mWeakActivity!!.get()?.let { activity ->
            val requestPermissions: MutableList<String> = ArrayList()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        activity, permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions.add(permission)
                }
            }
            // An empty list means every permission is already held, so the caller may go ahead
            // immediately.
            if (requestPermissions.isEmpty()) {
                return true
            }
            ActivityCompat.requestPermissions(
                activity,
                requestPermissions.toTypedArray(),
                questCode
            )
        }
        return false
    }

    /**
     * Replays the action parked under requestCode: the stored function reference is made
     * accessible and called with this object plus the saved arguments. The entry is removed only
     * after the call returns.
     */
    private fun reflectPermissionMethod(requestCode: Int) {
        SdkLogger.d(
            TAG,
            "reflectPermissionMethod requestCode:$requestCode"
        )
        val pair = mWaitQuestPermissions[requestCode]
        val function = pair.first
        val args = pair.second
        function.isAccessible = true
        // 首个参数为接收者，其余为等待执行方法的参数
        if (args.isEmpty()) {
            function.call(this@VolcanoCloudControlImpl)
        } else {
            function.call(this@VolcanoCloudControlImpl, *args)
        }
        mWaitQuestPermissions.remove(requestCode)
    }

    private fun controlForegroundService(isOpen: Boolean) {
        try {
            val context: Context = mWeakActivity?.get() ?: return
            if (!AppUtils.isAppForeground()) {
                SdkLogger.i(
                    TAG, "当前应用在后台"
                )
                return
            }
            //打开前台服务的 Intent
            if (isOpen) {
                val foregroundIntent =
                    Intent(context, ForegroundService::class.java).apply {
                        action = "start"
                    }
                context.startService(foregroundIntent)
                SdkLogger.i(
                    TAG, "启动前台服务"
                )
            } else {
                val foregroundIntent =
                    Intent(context, ForegroundService::class.java).apply {
                        action = "stop"
                    }
                context.startService(foregroundIntent)
                SdkLogger.i(
                    TAG, "关闭前台服务"
                )
            }
        } catch (ex: Throwable) {
            SdkLogger.e(
                TAG,
                "error: ${ex.message}"
            )
        }
    }

    private fun reportVolcanoErrorLog(msgStr: String) {
        SdkLogger.d(
            TAG,
            "reportVolcanoErrorLog"
        )
        val errorJsonStr = GsonUtils.toJson(
            ReportArmRtcErrorDto("VolcanoRtc", connectId, msgStr, "", "")
        )
        SdkLogger.d(TAG, "reportArmErrorLog ")
        val api = ReportLogApi().apply {
            this.type = "2"
            this.padCode = mPhonePlayConfig?.mBuilder?.padCode ?: ""
            this.errorJson = errorJsonStr
        }
        (HttpRequest(ApplicationLifecycle.getInstance()).api(
            api as RequestApi
        ) as HttpRequest)
            .request(object : OnRequestCallBack<String> {
                override fun onCall(folder: String?) {
                    SdkLogger.i(
                        TAG, "reportVolcanoErrorLog folder: $folder"
                    )
                }

                override fun getCode(errorCode: String?) {
                }

                override fun getMsg(errorMsg: String?) {
                }

            })
    }

    /**
     * Starts a session. The context must be a FragmentActivity and the container non-null, or an
     * error is reported. It locks the orientation (portrait when rotation is 1, landscape
     * otherwise), runs the init steps in order, reports onServiceInit with ingest type, user id
     * and room code, and joins the room. Any exception becomes onError(10000).
     */
    override fun play(
        phonePlayConfig: PhonePlayConfig, playListener: IPlayerListener?
    ) {
        try {
            SdkLogger.d(
                TAG,
                "play engineState: ${GalnoLixEngine.INSTANCE.engineState}"
            )

            mPhonePlayConfig = phonePlayConfig
            // A context that is not a FragmentActivity fails the cast and ends in the catch below.
            val context =
                phonePlayConfig.mBuilder.context?.get() as FragmentActivity?
            if (!checkParameterNotNull(
                    context,
                    StringUtils.getString(R.string.arm_cloud_sdk_error_start_general_context_null)
                )
            ) {
                return
            }
            mWeakActivity = WeakReference(context!!)
            mPlayerListener = playListener
            mIStreamListener = phonePlayConfig.mBuilder.mStreamListener
            val mContainer = mPhonePlayConfig?.mBuilder?.container
            if (!checkParameterNotNull(
                    mContainer,
                    StringUtils.getString(R.string.arm_cloud_sdk_error_start_general_container_null)
                )
            ) {
                return
            }
            //屏幕方向配置
            context.requestedOrientation =
                if (mPhonePlayConfig!!.mBuilder.rotation == 1) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            //线程池
            initExecutors()
            //初始化云服务
            initCloudService()
            //init 自定义配置
            initConfig(phonePlayConfig)
            //初始化Rtc SDK
            initRtc()
            //初始化View
            initView(context, mContainer!!)
            //初始化监听
            initOverTime()
            // Must follow initView(), because it adds the message listener and the edit field to
            // the view just created.
            initListener()
            mCurrentState = 2
            mPlayerListener?.onServiceInit(
                mapOf(
                    "ingestType" to "VolcanoRtc",
                    "userId" to mPhonePlayConfig!!.mBuilder.userId,
                    "roomCode" to rtcSingleRomDto.roomCode
                )
            )
            // The pad code must be set before toJoinRoom(), since the monitor reports read it from
            // RtcMonitorInfo.
            RtcMonitorInfo.padCode = phonePlayConfig.mBuilder.padCode
            toJoinRoom()
            // Set right after the join call returns; the join result itself arrives later through
            // the room callbacks.
            mCurrentState = 3
        } catch (e: Throwable) {
            mPlayerListener?.onError(10000, e.message ?: "")
            e.printStackTrace()
            Log.e(
                TAG,
                "play error msg: ${e.message}"
            )
        }
    }

    /**
     * Adds an ON_RESUME observer, replacing any earlier one, that sends the clipboard 2 s later
     * once engine and room exist. The delay runs on the executor and the send is posted back to
     * the main thread. It also routes the view's outgoing messages to the pad and the room, and
     * sets up the edit field and keyboard listener.
     */
    private fun initListener() {
        mWeakActivity!!.get()?.let { ac ->
            mLifecycleObserver?.let { ac.lifecycle.removeObserver(it) }
            val observer = LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        if (mRTCRoom == null || mRTCVideo == null) {
                            return@LifecycleEventObserver
                        }
                        SdkLogger.i(TAG, "onResumed  发送剪贴板数据")
                        try {
                            // If the executor has been shut down, schedule throws; the catch below
                            // logs that and nothing is sent.
                            mExecutor?.schedule(Runnable {
                                mHandler.post {
                                    sendClipBoard()
                                }
                            }, 2000, TimeUnit.MILLISECONDS)
                        } catch (e: Throwable) {
                            SdkLogger.w(
                                TAG,
                                "onStateChanged error: ${e.message}"
                            )
                        }
                    }

                    else -> {

                    }
                }
            }
            mLifecycleObserver = observer
            ac.lifecycle.addObserver(observer)
        }
        mVolcanoCloudControlView?.apply {
            setMessageListener { message ->
                sendUserAndRoomMsg(mPhonePlayConfig!!.mBuilder.padCode, message)
            }
        }
        mVolcanoCloudControlView?.apply {
            createEditView()
            registerKeyboardListener()
        }
    }

    /**
     * Tells the pad to push again, then restores playback from the stored stream type. Here
     * "video" unmutes video and "audio" unmutes audio, "both" resumes everything, and "unknown"
     * pauses. Status becomes 4.
     */
    override fun resumePlay() {
        SdkLogger.d(TAG, "resumePlay")
        cloudStreamControl(true)
        when (CloudConfig.Video.streamType) {
            "unknown" -> mRtcCloudControlImpl?.pause()
            "video" -> mRtcCloudControlImpl?.muteVideo(false)
            "audio" -> mRtcCloudControlImpl?.muteAudio(false)
            "both" -> mRtcCloudControlImpl?.resumePlay()
        }
        mCurrentState = 4
    }

    override fun getStatus(): Int {
        return mCurrentState
    }

    override fun getLocalInputManager(): ILocalInputManager? {
        SdkLogger.d(
            TAG, "getLocalInputManager mLocalInputManager:$mLocalInputManager"
        )
        return mLocalInputManager
    }


    override fun setPlayListener(playerListener: IPlayerListener) {
        SdkLogger.d(
            TAG, "setPlayListener playerListener:$playerListener"
        )
        mPlayerListener = playerListener
    }

    /**
     * Stores the observer for a view created later by play(), and applies it at once if a view
     * already exists.
     */
    override fun setInputObserver(observer: IInputObserver?) {
        SdkLogger.d(
            TAG, "setInputObserver observer:$observer"
        )
        mPendingInputObserver = observer
        mVolcanoCloudControlView?.apply {
            setInputObserver(observer)
        }
    }

    override fun setLocationEventListener(locationEventListener: LocationEventListener) {
        SdkLogger.d(
            TAG,
            "setLocationEventListener locationEventListener:$locationEventListener"
        )
        mLocationEventListener = locationEventListener
    }

    /**
     * Stores the mode globally, which also changes how later locationControl messages are handled.
     * Mode 0 starts local location (asking permission if needed), mode 1 stops it, and other
     * values only store the mode.
     */
    override fun setLocationServiceMode(mode: Int) {
        SdkLogger.d(TAG, "setLocationServiceMode mode:$mode")
        CloudConfig.Phone.locationServiceMode = mode
        when (mode) {
            0 -> {
                toStartLocation()
            }

            1 -> {
                stopLocation()
            }
        }
    }

    /**
     * Without both location permissions, it parks startLocation under request code 20 and returns.
     * onRequestPermissionsResult runs it once the permissions are granted.
     */
    private fun toStartLocation() {
        SdkLogger.d(TAG, "toStartLocation")
        if (!checkPermission(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
                QUEST_LOCATION_PERMISSION_CODE
            )
        ) {
            mWaitQuestPermissions.put(
                QUEST_LOCATION_PERMISSION_CODE,
                Pair(VolcanoCloudControlImpl::startLocation, arrayOf<Any>())
            )
            return
        }
        this.startLocation()
    }

    override fun rotate(rotationType: Int) {
        SdkLogger.d(TAG, "rotate rotationType:$rotationType")
        mVolcanoCloudControlView?.setScreenOrientation(rotationType)
    }

    override fun getClipBoardServiceManager(): IClipBoardServiceManager? {
        SdkLogger.d(
            TAG,
            "getClipBoardServiceManager mClipBoardService:$mClipBoardService"
        )
        return mClipBoardService
    }

    /**
     * Stores the type and applies it: "video" mutes audio, "audio" mutes video, "both" resumes,
     * and "unknown" pauses. Other strings are stored but change nothing.
     */
    override fun streamType(type: String) {
        SdkLogger.d(TAG, "streamType type:$type")
        CloudConfig.Video.updateStreamType(type)
        when (type) {
            "video" -> mRtcCloudControlImpl?.muteAudio(true)
            "audio" -> mRtcCloudControlImpl?.muteVideo(true)
            "both" -> mRtcCloudControlImpl?.resumePlay()
            "unknown" -> mRtcCloudControlImpl?.pause()
        }
    }

    /**
     * Saves the profile globally and asks the pad to switch using a definitionUpdata event with
     * the three ids. The pad's answer comes back as a callBack of type "definition" to the
     * profile-change callback.
     */
    override fun videoStreamProfileId(
        definitionId: Int, frameRateId: Int, bitrateId: Int
    ) {
        SdkLogger.d(
            TAG,
            "videoStreamProfileId definition:$definitionId frameRateId:$frameRateId bitrateId:$bitrateId"
        )
        CloudConfig.Phone.updateVideoStreamProfile(
            VideoStreamProfileDto(
                definitionId, frameRateId, bitrateId
            )
        )
        val map = HashMap<String, Any>()
        map["type"] = "definitionUpdata"
        map["definitionId"] = definitionId
        map["framerateId"] = frameRateId
        map["bitrateId"] = bitrateId
        val jsonMessage = GsonUtils.toJson(map)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
        sendUserAndRoomMsg(
            mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
        )
    }

    /**
     * Expands the enum into its definition, frame-rate and bitrate ids and uses the three-id
     * overload.
     */
    override fun videoStreamProfileId(videoDefinitionEnum: VideoDefinitionEnum) {
        SdkLogger.d(TAG, "videoStreamProfileId $videoDefinitionEnum")
        videoStreamProfileId(
            videoDefinitionEnum.definition,
            videoDefinitionEnum.frameRate,
            videoDefinitionEnum.bitrate
        )
    }

    override fun getMessageChannel(): IMessageChannel? {
        SdkLogger.d(
            TAG,
            "getMessageChannel mMessageChannel:$mMessageChannel"
        )
        return mMessageChannel
    }

    /**
     * Asks the pad for the injection status. The reply arrives as a callBack of type
     * "injectionVideoStats" and reaches onVideoInjectInfo.
     */
    override fun getVideoInjectState() {

        SdkLogger.i(TAG, "getVideoInjectState")

        val map = HashMap<String, Any>()
        map["type"] = "injectionVideoStats"
        val jsonMessage = GsonUtils.toJson(map)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
        sendUserMsg(
            mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
        )

    }

    /**
     * Saves the mode globally, which initView() reads for later sessions, and applies it to the
     * current view if there is one.
     */
    override fun setVideoRotationMode(mode: Int) {
        SdkLogger.d(
            TAG, "setVideoRotationMode mode:$mode"
        )
        CloudConfig.Video.videoRotationMode = mode
        mVolcanoCloudControlView?.setVideoRotationMode(mode)
    }

    override fun updateVideoRenderMode(renderMode: Int) {
        SdkLogger.d(
            TAG,
            "updateVideoRenderMode renderMode:$renderMode"
        )
        CloudConfig.Video.videoRenderMode = renderMode
        mVolcanoCloudControlView?.setVideoRenderMode(renderMode)
    }

    /**
     * Sends the command only to the pad, not the room. Its result returns through the "inputAdb"
     * key to the adb callback.
     */
    override fun executeAdbCommand(command: String) {
        SdkLogger.d(
            TAG, "executeAdbCommand cmd:$command"
        )
        //执行Adb命令
        val map = HashMap<String, Any>()
        map["type"] = "inputAdb"
        map["content"] = command
        val jsonMessage = GsonUtils.toJson(map)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
        sendUserMsg(
            mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
        )
    }

    override fun setExecuteAdbCommandCallback(iExecuteAdbCommandCallback: IExecuteAdbCommandCallback) {

        mExecuteAdbCommandCallback = iExecuteAdbCommandCallback
    }

    override fun setInjectVideoListener(iInjectVideoListener: IInjectVideoListener) {
        mIInjectVideoListener = iInjectVideoListener
    }

    override fun setStreamProfileChangeCallBack(streamProfileChangeCallBack: StreamProfileChangeCallBack) {
        SdkLogger.d(TAG, "setStreamProfileChangeCallBack streamProfileChangeCallBack:$streamProfileChangeCallBack")
        mStreamProfileChangeCallBack = streamProfileChangeCallBack
    }

    /**
     * Stores the flag and tells both the pad and the room whether typing comes from the local
     * keyboard, using a keyBoardType event.
     */
    override fun enableLocalKeyboard(enable: Boolean) {
        SdkLogger.d(
            TAG, "enableLocalKeyboard enable:$enable"
        )
        CloudConfig.Phone.enableLocalKeyboard = enable
        val map = HashMap<String, Any>()
        map["type"] = "keyBoardType"
        map["isLocalKeyBoard"] = enable
        val jsonMessage = GsonUtils.toJson(map)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
        sendUserAndRoomMsg(
            mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
        )
    }

    /**
     * Stores the time globally and passes it to MessageControl. getAutoRecycleTime() returns the
     * stored value.
     */
    override fun autoRecycleTime(recycleTime: Int) {
        SdkLogger.d(
            TAG,
            "autoRecycleTime recycleTime:$recycleTime"
        )
        CloudConfig.Phone.autoRecycleTime = recycleTime
        MessageControl.setAutoRecycleTime(recycleTime)
    }

    /**
     * Only changes the flag that gates the pad's vibratorControl messages. Disabling it also
     * cancels any vibration in progress.
     */
    override fun enableVibrator(enable: Boolean) {
        SdkLogger.d(
            TAG, "enableVibrator enableVibrator:$enable"
        )
        CloudConfig.Phone.enableVibrator = enable
        if (!enable) {
            VibratorHelper.cancel()
        }
    }

    /**
     * Stores the flag, which gates the pad's sensorControl messages, and starts or stops the local
     * gyroscope stream to match.
     */
    override fun enableGyroscopeSensor(enable: Boolean) {
        SdkLogger.d(
            TAG, "enableGyroscopeSensor enable:$enable"
        )
        CloudConfig.Phone.enableGyroscopeSensor = enable
        if (enable) {
            toStartGyroscopeSensor()
        } else {
            mGyroscopeSensorService.stop()
        }
    }

    /**
     * One switch controls two local streams: enabling starts both gravity and accelerometer
     * forwarding, and disabling stops both.
     */
    override fun enableAccelerometerSensor(enable: Boolean) {
        SdkLogger.d(
            TAG,
            "enableAccelerometerSensor enable:$enable"
        )
        CloudConfig.Phone.enableAccelerometerSensor = enable
        if (enable) {
            toStartAccelerometerSensor()
        } else {
            mGravitySensorService.stop()
            mAccelerometerSensorService.stop()
        }
    }

    /**
     * Only the flag changes. It is read when the pad's videoControl and videoAndAudioControl
     * messages arrive.
     */
    override fun enableCamera(isEnable: Boolean) {
        SdkLogger.d(
            TAG,
            "enableCamera isEnable:$isEnable"
        )
        CloudConfig.Phone.enableCamera = isEnable
    }

    override fun enableMic(isEnable: Boolean) {
        SdkLogger.d(
            TAG, "enableMic isEnable:$isEnable"
        )
        CloudConfig.Phone.enableMic = isEnable
    }

    override fun getLocationServer(): ILocationService? {
        SdkLogger.d(
            TAG,
            "getLocationServer mLocationService:$mLocationService"
        )
        return mLocationService
    }

    /**
     * Type 1 asks the pad to take the screenshot through a localScreenshot event. Type 0 builds
     * one locally from the last rendered frame. Other values do nothing.
     */
    override fun screenShot(screenShotType: Int) {
        SdkLogger.d(
            TAG,
            "screenShot screenShotType:$screenShotType"
        )
        when (screenShotType) {
            1 -> {
                val map = HashMap<String, Any>()
                map["type"] = "localScreenshot"
                val jsonMessage = GsonUtils.toJson(map)
                val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
                sendUserAndRoomMsg(
                    mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
                )
            }

            0 -> {
                toScreenShot()
            }
        }
    }

    /**
     * Tells the pad to stop pushing, pauses local playback, notifies the stream listener and sets
     * status 5. resumePlay() reverses it.
     */
    override fun pause() {
        SdkLogger.d(TAG, "pause")
        cloudStreamControl(false)
        mRtcCloudControlImpl?.pause()
        mIStreamListener?.onStreamPaused()
        mCurrentState = 5
    }

    override fun setScreenShotCallBack(screenShotCallBack: ScreenShotCallBack) {
        SdkLogger.d(
            TAG,
            "setScreenShotCallBack screenShotCallBack:$screenShotCallBack"
        )
        mScreenShotCallBack = screenShotCallBack
    }

    override fun setStreamListener(streamListener: IStreamListener) {
        SdkLogger.d(
            TAG,
            "setStreamListener streamListener:$streamListener"
        )
        mIStreamListener = streamListener
    }

    /**
     * The engine and room fields are cleared in onLeaveRoom, not here. Removing the views and the
     * keyboard listener only runs while the activity is still alive.
     */
    override fun stop() {
        SdkLogger.d(
            TAG, "stop engineState: ${GalnoLixEngine.INSTANCE.engineState}" + "  isShowFirstFrame:$isShowFirstFrame"
        )
        // Stops message routing and local hardware before dropping the controller, so that no
        // outgoing message or sensor event reaches a controller that is already gone.
        MessageControl.stop()
        stopSystemService()
        mRtcCloudControlImpl?.stop()
        mRtcCloudControlImpl = null
        // Shutting the executor down cancels any clipboard send that is still scheduled.
        mExecutor?.shutdownNow()
        mExecutor = null
        mCurrentState = 5
        if (!isShowFirstFrame) {
            reportLog()
        }
        // Observer removal and keyboard unregistering need the activity, so they only run while it
        // is alive. The view reference is dropped either way.
        mWeakActivity?.get()?.let { mActivity ->
            mLifecycleObserver?.let { mActivity.lifecycle.removeObserver(it) }
            mLifecycleObserver = null
            mActivity.runOnUiThread {
                mVolcanoCloudControlView?.removeAllViews()
            }
            mActivity.window?.let {
                KeyboardUtils.unregisterSoftInputChangedListener(
                    it
                )
            }
        }
        mVolcanoCloudControlView?.shutdownExecutor()
        mVolcanoCloudControlView = null
        // Removing the pending timeout means no "0" monitor report is sent after the session has
        // stopped.
        mHandler.removeCallbacks(mReportReportRtcMonitorTask)
    }

    override fun getAutoRecycleTime(): Int {
        return CloudConfig.Phone.autoRecycleTime
    }

    /**
     * Asks the pad to start injecting the video at url, optionally looping. A null or blank
     * fileName is sent as an empty string. The pad's reply comes back as a callBack of type
     * "startVideoInjection".
     */
    override fun startInjectVideoStream(url: String, isLoop: Boolean, fileName: String?) {
        SdkLogger.i(
            TAG,
            "startInjectVideoStream  url:$url  isLoop:$isLoop  fileName:$fileName"
        )
        val map = HashMap<String, Any>()
        map["type"] = "startVideoInjection"
        map["fileUrl"] = url
        map["isLoop"] = isLoop
        map["fileName"] = if (fileName == null || fileName.isBlank()) "" else fileName
        val jsonMessage = GsonUtils.toJson(map)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
        sendUserMsg(
            mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
        )
    }

    override fun setAutoRecycleTimeCallback(autoRecycleTimeCallback: SetAutoRecycleTimeCallback) {
        SdkLogger.d(
            TAG,
            "setAutoRecycleTimeCallback autoRecycleTimeCallback:$autoRecycleTimeCallback"
        )
        mAutoRecycleTimeCallback = autoRecycleTimeCallback
    }

    /**
     * The shake itself is delegated to the lazily created simulator.
     */
    override fun shake(count: Int, intervalMs: Long) {
        SdkLogger.d(
            TAG, "shake count:$count intervalMs:$intervalMs"
        )
        mShakeSimulator.shake(count, intervalMs)
    }

    /**
     * Asks only the pad to stop injecting. Its reply arrives as a callBack of type
     * "stopVideoInjection".
     */
    override fun stopInjectVideoStream() {
        SdkLogger.i(TAG, "stopInjectVideoStream")
        val map = HashMap<String, Any>()
        map["type"] = "stopVideoInjection"
        val jsonMessage = GsonUtils.toJson(map)
        val simulationDto = SimulationDto(touchType = "eventSdk", content = jsonMessage)
        sendUserMsg(
            mPhonePlayConfig!!.mBuilder.padCode, GsonUtils.toJson(simulationDto)
        )

    }

    /**
     * Sends the text as an "input" message with fixed action and key-code values, to both the pad
     * and the room.
     */
    override fun sendInputText(inputTxt: String) {
        SdkLogger.d(
            TAG, "sendInputText inputTxt:$inputTxt"
        )
        val data = SimulationDto(
            action = 1,
            keyCode = 1,
            touchType = "input",
            text = inputTxt
        )
        val jsonMessage = GsonUtils.toJson(data)
        sendUserAndRoomMsg(
            mPhonePlayConfig!!.mBuilder.padCode, jsonMessage
        )
    }

    /**
     * Sends the key as a "keystroke" message with action 0 and the enum's key code, to both the
     * pad and the room.
     */
    override fun sendKeyEvent(systemKeyStrokeEnum: SystemKeyStrokeEnum) {
        SdkLogger.d(
            TAG, "sendKeyEvent systemKeyStrokeEnum:$systemKeyStrokeEnum"
        )
        val data = SimulationDto(
            action = 0,
            keyCode = systemKeyStrokeEnum.keyCode,
            touchType = "keystroke"
        )
        val jsonMessage = GsonUtils.toJson(data)
        sendUserAndRoomMsg(
            mPhonePlayConfig!!.mBuilder.padCode, jsonMessage
        )
    }

    /**
     * Mutes or unmutes, then reads the controller's state to derive the stored stream type: 3
     * gives "both", 6 "audio", 7 "video", and anything else, including a missing controller,
     * "unknown".
     */
    override fun muteAudio(isMute: Boolean) {
        SdkLogger.d(TAG, "muteAudio isMute:$isMute")
        mRtcCloudControlImpl?.muteAudio(isMute)
        CloudConfig.Video.updateStreamType(
            when (mRtcCloudControlImpl?.getState()) {
                3 -> "both"
                6 -> "audio"
                7 -> "video"
                else -> "unknown"
            }
        )
    }

    /**
     * Same derivation as muteAudio, so the stored stream type always follows the controller's
     * state after the change.
     */
    override fun muteVideo(isMute: Boolean) {
        SdkLogger.d(TAG, "muteVideo isMute:$isMute")
        mRtcCloudControlImpl?.muteVideo(isMute)
        CloudConfig.Video.updateStreamType(
            when (mRtcCloudControlImpl?.getState()) {
                3 -> "both"
                6 -> "audio"
                7 -> "video"
                else -> "unknown"
            }
        )
    }

    /**
     * Passed straight to the controller. true selects the back camera.
     */
    override fun switchCamera(isBack: Boolean) {
        SdkLogger.d(
            TAG, "switchCamera isBack:$isBack"
        )
        mRtcCloudControlImpl?.switchCamera(isBack)
    }

    /**
     * Works out which permissions and request code are needed: both tracks use 19, video alone 17,
     * audio alone 18. Neither track returns at once. If a permission is missing, the call with the
     * same arguments is parked under that code; otherwise capture starts with the current isFront.
     */
    override fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean) {
        SdkLogger.d(
            TAG,
            "startCaptureVideoAndAudio isOpenVideo:$isOpenVideo isOpenAudio:$isOpenAudio isFront:$isFront"
        )
        var questCode = QUEST_VIDEO_AND_AUDIO_PERMISSION_CODE
        val permissions = ArrayList<String>()
        if (isOpenVideo && isOpenAudio) {
            permissions.add(
                Manifest.permission.CAMERA
            )
            permissions.add(
                Manifest.permission.RECORD_AUDIO
            )
        } else {
            if (isOpenVideo) {
                permissions.add(
                    Manifest.permission.CAMERA
                )
                questCode =
                    QUEST_VIDEO_PERMISSION_CODE
            }
            if (isOpenAudio) {
                permissions.add(
                    Manifest.permission.RECORD_AUDIO
                )
                questCode =
                    QUEST_AUDIO_PERMISSION_CODE
            }
        }
        // Reached when both flags are false: nothing is requested and nothing is parked.
        if (permissions.isEmpty()) return
        if (!checkPermission(
                permissions.toTypedArray(), questCode
            )
        ) {
            // Each request code holds one entry, so a second pending call with the same code
            // replaces the first.
            mWaitQuestPermissions.put(
                questCode, Pair(
                    VolcanoCloudControlImpl::startCaptureVideoAndAudio, arrayOf<Any>(
                        isOpenVideo, isOpenAudio
                    )
                )
            )
            return
        }
        captureVideoAndAudio(isOpenVideo, isOpenAudio, isFront)
    }

    /**
     * Stops capture and publishing for each flagged track independently. An unflagged track keeps
     * running.
     */
    override fun stopRecord(isStopVideo: Boolean, isStopAudio: Boolean) {
        SdkLogger.d(TAG, "stopRecord")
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
     * Every message sent this way goes out twice: once to the user directly and once as a room
     * broadcast through the empty uid.
     */
    internal fun sendUserAndRoomMsg(userId: String, msg: String) {
        sendUserMsg(userId, msg)
        sendRoomMessage(msg)
    }

    /**
     * Replays the parked action only when the permissions were granted. A single result must be
     * granted. With several results, any entry of -1 blocks the replay; for example, [0, -1] runs
     * nothing and leaves the entry parked. Errors in the replay are caught and logged.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        try {
            if (grantResults.isEmpty()) return
            if (grantResults.size == 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                reflectPermissionMethod(requestCode)
            }
            // The check covers the whole grant array, so the action runs only when every requested
            // permission was granted.
            if (grantResults.size > 1) {
                // 仅在全部授权时执行
                var denied: Int? = null
                for (permission in grantResults) {
                    if (permission == -1) {
                        denied = permission
                        break
                    }
                }
                if (null === denied) {
                    reflectPermissionMethod(requestCode)
                }
            }
        } catch (e: Throwable) {
            SdkLogger.e(
                TAG,
                "error: ${e.message}"
            )
        }
    }

    /**
     * Renderer registered in onUserPublishStream. It holds the session only through a weak
     * ICloudControl reference and casts it back to this class.
     */
    class VolcanoCustomRenderViewImpl(private val outerClassRef: WeakReference<ICloudControl>) :
        VideoFrameRenderer() {

        /**
         * Keeps the array reference and its size as the latest frame for toScreenShot(). If the
         * session has been collected, or the reference is a different ICloudControl, the frame is
         * dropped.
         */
        override fun getByteBuffer(byteBuffer: ByteArray, width: Int, height: Int) {
            val outerClass = outerClassRef.get() as? VolcanoCloudControlImpl
            outerClass?.let {
                it.mVideoByteArray = byteBuffer
                it.mVideoWidth = width
                it.mVideoHeight = height
            }
        }

    }

    companion object {
        const val TAG: String = "VolcanoCloudControlImpl"
        /**
         * Request codes used both for the system permission request and as keys in
         * mWaitQuestPermissions. They must stay distinct so each parked action is replayed by its
         * own result.
         */
        const val QUEST_VIDEO_PERMISSION_CODE: Int = 17
        const val QUEST_AUDIO_PERMISSION_CODE: Int = 18
        const val QUEST_VIDEO_AND_AUDIO_PERMISSION_CODE: Int = 19
        const val QUEST_LOCATION_PERMISSION_CODE: Int = 20
    }
}
