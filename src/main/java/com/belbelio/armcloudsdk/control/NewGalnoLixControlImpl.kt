/*
 * Adapts a cloud-phone control interface onto an RTC client that is created fresh for each
 * session. play() first stops any live session. It then hosts a texture renderer in the caller's
 * container, replays the quality settings and stream listener stored before play, starts the
 * client, and attaches a resize listener, an IME bridge and the clipboard flags. Most other
 * methods forward to the live client and do nothing while idle. The listener bridges translate
 * callback types, remap some error codes and send a monitoring report on play success or error.
 * stop() tears everything down in a fixed order and clears the per-session fields, but keeps the
 * stored quality and stream listener.
 */
package com.belbelio.armcloudsdk.control

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.innerapi.ICloudControl
import com.belbelio.armcloudsdk.innerapi.IExecuteAdbCommandCallback
import com.belbelio.armcloudsdk.innerapi.IInjectVideoListener
import com.belbelio.armcloudsdk.innerapi.IInputObserver
import com.belbelio.armcloudsdk.innerapi.ILocalInputManager
import com.belbelio.armcloudsdk.innerapi.ILocationService
import com.belbelio.armcloudsdk.innerapi.IMessageChannel
import com.belbelio.armcloudsdk.innerapi.IPlayerListener
import com.belbelio.armcloudsdk.innerapi.IStreamListener
import com.belbelio.armcloudsdk.innerapi.LocationEventListener
import com.belbelio.armcloudsdk.innerapi.ScreenShotCallBack
import com.belbelio.armcloudsdk.innerapi.SetAutoRecycleTimeCallback
import com.belbelio.armcloudsdk.innerapi.StreamProfileChangeCallBack
import com.belbelio.armcloudsdk.net.HttpData
import com.belbelio.armcloudsdk.net.api.ReportRtcMonitorApi
import com.galnolix.armrtc.v2.ArmRtc2Client
import com.galnolix.armrtc.v2.ArmRtc2Config
import com.galnolix.armrtc.v2.CustomStreamQuality
import com.galnolix.armrtc.v2.auth.AccessTokenProvider
import com.galnolix.armrtc.v2.bean.SystemKeyStrokeEnum as V2SystemKeyStrokeEnum
import com.galnolix.armrtc.v2.bean.VideoDefinitionEnum as V2VideoDefinitionEnum
import com.galnolix.armrtc.v2.dto.VideoStreamProfileDto
import com.galnolix.armrtc.v2.innerapi.IExecuteAdbCommandCallback as V2IExecuteAdbCommandCallback
import com.galnolix.armrtc.v2.innerapi.SetAutoRecycleTimeCallback as V2SetAutoRecycleTimeCallback
import com.galnolix.armrtc.v2.innerapi.StreamProfileChangeCallBack as V2StreamProfileChangeCallBack
import com.galnolix.armrtc.v2.rtc.TextureViewRenderer
import com.galnolix.sdk.core.HttpClient
import com.galnolix.sdk.core.HttpRequest
import com.galnolix.sdk.core.OnHttpListener
import com.galnolix.sdk.core.RtcMonitorData
import com.galnolix.sdk.core.SdkLog

/**
 * V2 backend implementation of [ICloudControl] backed by
 * [com.galnolix.armrtc.v2.ArmRtc2Client].
 */
class NewGalnoLixControlImpl(
    context: Context,
    private val plexBaseUrl: String,
    private val tokenProvider: AccessTokenProvider,
    private val v2Config: ArmRtc2Config
) : ICloudControl {

    /**
     * The application context is used for the client, the renderer and its host layout, so none of
     * them holds the context passed to the constructor.
     */
    private val appContext: Context = context.applicationContext

    /** Live client, valid from [play] to [stop]. Null when idle. */
    private var v2Client: ArmRtc2Client? = null

    /** Renderer hosted in the caller‑supplied container. Owned by this impl. */
    private var renderer: TextureViewRenderer? = null

    /** Container the renderer was added to in [play]. */
    private var rendererContainer: ViewGroup? = null

    /** Re-applies the video aspect when the container is resized. Removed in
     * [stop]. */
    private var containerLayoutListener: View.OnLayoutChangeListener? = null

    /** Bridges the local IME to the cloud phone while playing. */
    private var imeBridge: V2LocalImeBridge? = null

    /** Last listener registered via [setStreamListener]. Replayed into the
     * client on [play]. */
    private var streamListener: IStreamListener? = null

    /** Last requested preset quality, replayed on [play]. */
    private var pendingDefinitionId: Int? = null
    /**
     * Default frame-rate and bitrate ids. They are only sent when pendingDefinitionId is non-null,
     * and both preset setters overwrite them together with the definition.
     */
    private var pendingFrameRateId: Int = 3
    private var pendingBitrateId: Int = 3

    /** Last requested custom quality, replayed on [play]. */
    private var pendingCustomQuality: CustomStreamQuality? = null

    /**
     * Sends one asynchronous monitoring report for the current session. padCode and joinRoomTime
     * come from RtcMonitorData, which play() fills before creating the client; result is "1" from
     * onPlaySuccess and "0" from onError. The outcome is only logged and never reaches the caller.
     */
    private fun toReportRtcMonitor(result: String) {
        SdkLog.d(TAG, "toReportRtcMonitor (V2) result=$result")
        val apiData = ReportRtcMonitorApi()
        apiData.padCode = RtcMonitorData.padCode
        apiData.joinRoomTime = RtcMonitorData.joinRoomTime
        // judgeTime is taken at report time, so together with joinRoomTime it marks the span from
        // join to the play outcome.
        apiData.judgeTime = System.currentTimeMillis()
        apiData.streamType = 4
        apiData.result = result
        // Any failure while dispatching the report is only logged.
        runCatching {
            HttpRequest(HttpClient.getInstance()).api(apiData).request(
                object : OnHttpListener<HttpData<Any>> {
                    override fun onHttpSuccess(data: HttpData<Any>?) {
                        SdkLog.d(TAG, "rtcMonitor V2 上报成功 result=$result")
                    }

                    override fun onHttpFail(throwable: Throwable?) {
                        SdkLog.w(TAG, "rtcMonitor V2 上报失败: ${throwable?.message}")
                    }
                }
            )
        }.onFailure { fail ->
            SdkLog.w(TAG, "rtcMonitor V2 dispatch fail: ${fail.message}")
        }
    }

    /**
     * A session runs from here to stop(). The order matters: tear down the old session, validate
     * the container, build the client and renderer, apply the stored settings, start playing, then
     * hook resize, IME and clipboard.
     */
    override fun play(phonePlayConfig: PhonePlayConfig, playListener: IPlayerListener?) {
        SdkLog.d(TAG, "play() — V2 backend, padCode=${v2Config.mBuilder.padCode}")
        if (v2Client != null) {
            // Previous session not stopped: release it before starting again.
            SdkLog.w(TAG, "play() called while previous session alive; auto-releasing first")
            stop()
        }
        // These are set before the client exists, so any report triggered by this session's
        // callbacks carries this pad and this start time.
        RtcMonitorData.padCode = v2Config.mBuilder.padCode
        RtcMonitorData.joinRoomTime = System.currentTimeMillis()
        val container = phonePlayConfig.mBuilder.container
        // With no container, play() fails through onError(-1, ...) and returns before a client is
        // built. A previous session has already been stopped by then, so the control is left idle.
        if (container == null) {
            SdkLog.e(
                TAG,
                "play FAILED: PhonePlayConfig.container is null"
            )
            playListener?.onError(-1, "container required for V2 play")
            return
        }
        // These flags are written into the constructor's shared config object, so they persist
        // into later plays unless overwritten here.
        this.v2Config.mBuilder.enableMic = phonePlayConfig.mBuilder.enableMic
        this.v2Config.mBuilder.enableCamera = phonePlayConfig.mBuilder.enableCamera
        val client = ArmRtc2Client(appContext)
        client.configure(tokenProvider, plexBaseUrl)
        // Reports virtual-publish problems to the host as warnings.
        client.setVirtualPublishListener(object : com.galnolix.armrtc.v2.innerapi.IVirtualPublishListener {
            override fun onPublishStarted(roomId: String, streamId: String, ownerUid: String) {
                SdkLog.d(TAG, "virtual publish started room=$roomId stream=$streamId")
            }
            override fun onPublishError(code: String, message: String) {
                // "permission_denied" becomes warning -5002; any other error code becomes -5004.
                val warning = if (code == "permission_denied") -5002 else -5004
                playListener?.onWarning(warning, "virtual publish $code: $message")
            }
            override fun onPublishStopped(reason: Int, detail: String?) {
                // Reason 4: the publish was claimed by another client.
                if (reason == 4) {
                    playListener?.onWarning(
                        -5005,
                        "virtual publish was claimed by another client"
                    )
                }
            }
            @Deprecated("Owner epoch is retained only for API compatibility")
            override fun onLeaseRenewed(ownerUid: String, ownerEpoch: Long) {
            }
        })
        val renderer = TextureViewRenderer(appContext)
        // The renderer sits inside its own FrameLayout host, and both fill the available space.
        // The host is the single child added to the caller's container.
        val rendererHost = android.widget.FrameLayout(appContext).apply {
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(
                renderer,
                android.widget.FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        // Whatever the container held is cleared first, so the renderer host becomes its only
        // child.
        container.removeAllViews()
        // Children may draw outside the container's bounds.
        container.clipChildren = false
        container.addView(rendererHost)
        // These are stored before client.play so that stop() can locate and release the client,
        // the renderer and the container.
        this.renderer = renderer
        rendererContainer = container
        v2Client = client

        // A quality set on this control before play replaces the config's; the client's play sends it.
        pendingDefinitionId?.let {
            v2Config.mBuilder.videoStreamProfileDto = VideoStreamProfileDto(it, pendingFrameRateId, pendingBitrateId)
        }
        pendingCustomQuality?.let {
            client.setCustomStreamQuality(it.fps, it.bitrateKbps, it.resolutionScale)
        }
        // Replay a stream listener registered before play.
        streamListener?.let {
            // Each registration wraps the listener in a new bridge object.
            client.setStreamListener(bridgeStreamListener(it))
        }

        // A stream listener set on PhonePlayConfig wins over the pre-play one
        // and is kept for later plays.
        phonePlayConfig.mBuilder.mStreamListener?.let { lib ->
            streamListener = lib
            client.setStreamListener(bridgeStreamListener(lib))
        }

        // The renderer is attached before play, so frames have a target from the start.
        client.attachRenderer(renderer)
        // The recycle time is copied into the shared config just before it is handed to the
        // client.
        v2Config.mBuilder.autoRecycleTime = phonePlayConfig.mBuilder.autoRecycleTime
        // When no play listener is given, the client receives null and no play outcome is reported
        // by the bridge.
        client.play(v2Config, playListener?.let { bridgePlayerListener(it) })
        // Rotation mode is applied to the client after its play call.
        client.setVideoRotationMode(phonePlayConfig.mBuilder.videoRotationMode)
        // Re-apply the aspect mode whenever the container's size changes
        // after play(), so the frame stays uniformly scaled.
        val listener = android.view.View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val w = right - left
            val h = bottom - top
            val oldW = oldRight - oldLeft
            val oldH = oldBottom - oldTop
            if (w != oldW || h != oldH) {
                SdkLog.d(TAG, "container resized ${oldW}x${oldH} → ${w}x${h}, reapplyAspect()")
                runCatching { v2Client?.reapplyAspect() }
                    .onFailure { e -> SdkLog.w(TAG, "reapplyAspect failed: ${e.message}") }
            }
        }
        // The listener is kept so that stop() can remove it from this same container.
        container.addOnLayoutChangeListener(listener)
        containerLayoutListener = listener

        // Hook the local IME into this client; a failure here must not
        // abort play.
        runCatching {
            // The context is held behind a reference whose get() may return null. A non-null
            // context that is not a FragmentActivity makes this cast throw, and runCatching turns
            // that into a log line, so no bridge is attached.
            val activity = phonePlayConfig.mBuilder.context?.get() as FragmentActivity?
            if (activity != null) {
                val bridge = V2LocalImeBridge(activity, container, client)
                bridge.attach()
                // The bridge starts with the play-time keyboard flag. Later changes go through
                // enableLocalKeyboard.
                bridge.setEnabled(phonePlayConfig.mBuilder.enableLocalKeyboard)
                imeBridge = bridge
            } else {
                SdkLog.w(TAG, "imeBridge skipped: PhonePlayConfig.context is null/gc'd")
            }
        }.onFailure { t ->
            SdkLog.w(TAG, "imeBridge attach failed: ${t.message}")
        }
        // Apply the play-time clipboard sync flags.
        runCatching {
            // Each direction of clipboard sync gets its own play-time flag; a failure here is only
            // logged.
            client.getClipBoardServiceManager().apply {
                enableClipboardLocalPhoneSync(phonePlayConfig.mBuilder.enableRealPhoneToCloud)
                enableClipboardCloudPhoneSync(phonePlayConfig.mBuilder.enableCloudToRealPhone)
            }
        }.onFailure { t ->
            SdkLog.w(TAG, "apply clipboard flags failed: ${t.message}")
        }
    }

    /**
     * Takes effect at once on a live client and is also stored so that the next play() sends it
     * through the config.
     */
    override fun videoStreamProfileId(
        definitionId: Int,
        frameRateId: Int,
        bitrateId: Int
    ) {
        SdkLog.i(TAG, "videoStreamProfileId definitionId=$definitionId fps=$frameRateId bitrate=$bitrateId")
        // Store and apply directly; the stored value is replayed in play().
        // A preset change clears any pending custom profile so the last
        // call wins.
        pendingCustomQuality = null
        pendingDefinitionId = definitionId
        pendingFrameRateId = frameRateId
        pendingBitrateId = bitrateId
        v2Client?.videoStreamProfileId(definitionId, frameRateId, bitrateId)
    }

    /**
     * The enum is translated by constant name, and its definition, frame-rate and bitrate fields
     * are stored exactly like the numeric overload.
     */
    override fun videoStreamProfileId(videoDefinitionEnum: VideoDefinitionEnum) {
        SdkLog.i(TAG, "videoStreamProfileId enum=$videoDefinitionEnum")
        val v2Enum = translateDefinition(videoDefinitionEnum)
        // Clear custom so the last call (preset vs custom) wins.
        pendingCustomQuality = null
        pendingDefinitionId = v2Enum.definition
        pendingFrameRateId = v2Enum.frameRate
        pendingBitrateId = v2Enum.bitrate
        v2Client?.videoStreamProfileId(v2Enum)
    }

    /**
     * Wrap our interface‑side IPlayerListener into v2's IPlayerListener.
     */
    private fun bridgePlayerListener(lib: IPlayerListener): com.galnolix.armrtc.v2.innerapi.IPlayerListener =
        object : com.galnolix.armrtc.v2.innerapi.IPlayerListener {
            override fun onWarning(code: Int, msg: String) {
                SdkLog.d(TAG, "bridgePlayer onWarning code=$code msg=\"$msg\" → biz")
                lib.onWarning(code, msg)
            }
            override fun onPlaySuccess(videoStreamProfileId: Int) {
                SdkLog.i(TAG, "bridgePlayer onPlaySuccess profileId=$videoStreamProfileId → biz")
                toReportRtcMonitor("1")
                lib.onPlaySuccess(videoStreamProfileId)
            }
            override fun onError(code: Int, msg: String) {
                toReportRtcMonitor("0")
                // Stream-disconnect codes 7 and 15 are reported to the
                // caller as 10005.
                val translated = when (code) {
                    7, 15 -> 10005
                    else -> code
                }
                if (translated != code) {
                    SdkLog.i(TAG, "bridgePlayer onError lib code=$code msg=\"$msg\" → biz code=$translated (ERROR_STREAM_DISCONNECTED)")
                } else {
                    SdkLog.i(TAG, "bridgePlayer onError code=$code msg=\"$msg\" → biz (no mapping)")
                }
                lib.onError(translated, msg)
            }
            override fun onNetworkChanged(var1: Int) {
                SdkLog.d(TAG, "bridgePlayer onNetworkChanged var1=$var1 → biz")
                lib.onNetworkChanged(var1)
            }
            override fun networkQualityRtt(rtt: Int) {
                lib.networkQualityRtt(rtt)
            }
            override fun onMultiCloudPhoneJoin(padCode: String) {
                SdkLog.i(TAG, "bridgePlayer onMultiCloudPhoneJoin padCode=$padCode → biz")
                lib.onMultiCloudPhoneJoin(padCode)
            }
            override fun onMultiCloudPhoneLeave(padCode: String) {
                SdkLog.i(TAG, "bridgePlayer onMultiCloudPhoneLeave padCode=$padCode → biz")
                lib.onMultiCloudPhoneLeave(padCode)
            }
            override fun onServiceInit(extras: Map<String, Any>?) {
                SdkLog.d(TAG, "bridgePlayer onServiceInit extras.size=${extras?.size ?: 0} → biz")
                lib.onServiceInit(extras)
            }
        }

    /**
     * Wrap our SDK‑side IStreamListener into v2's IStreamListener.
     */
    private fun bridgeStreamListener(lib: IStreamListener): com.galnolix.armrtc.v2.innerapi.IStreamListener =
        object : com.galnolix.armrtc.v2.innerapi.IStreamListener {
            override fun onFirstRemoteVideoFrame(uid: String, width: Int, height: Int) {
                SdkLog.i(TAG, "bridgeStream onFirstRemoteVideoFrame ${width}x${height} uid=$uid → biz")
                lib.onFirstRemoteVideoFrame(uid, width, height)
            }
            override fun onFirstAudioFrame(uid: String) {
                SdkLog.i(TAG, "bridgeStream onFirstAudioFrame uid=$uid → biz")
                lib.onFirstAudioFrame(uid)
            }
            override fun onVideoSizeChanged(uid: String, width: Int, height: Int) {
                SdkLog.i(TAG, "bridgeStream onVideoSizeChanged ${width}x${height} uid=$uid → biz")
                lib.onVideoSizeChanged(uid, width, height)
            }
            override fun onScreenRotation(rotationType: Int) {
                SdkLog.i(TAG, "bridgeStream onScreenRotation rotationType=$rotationType → biz")
                lib.onScreenRotation(rotationType)
            }
            override fun onStreamPaused() {
                SdkLog.i(TAG, "bridgeStream onStreamPaused → biz")
                lib.onStreamPaused()
            }
            override fun onRemoteAudio(byteBuffer: java.nio.ByteBuffer) {
                lib.onRemoteAudio(byteBuffer)
            }
            override fun onStreamConnectionStateChanged(state: Int, reason: Int) {
                SdkLog.i(TAG, "bridgeStream onStreamConnectionStateChanged state=$state reason=$reason → biz")
                lib.onStreamConnectionStateChanged(state, reason)
            }
            override fun onCloudInputFocus(flag: Boolean) {
                // No SDK-side equivalent; keep the interface default.
                super.onCloudInputFocus(flag)
            }
        }

    /**
     * valueOf throws IllegalArgumentException when the v2 enum has no constant with the same name.
     * The same holds for key strokes below.
     */
    private fun translateDefinition(libEnum: VideoDefinitionEnum): V2VideoDefinitionEnum {
        // Mapped by enum constant name.
        return V2VideoDefinitionEnum.valueOf(libEnum.name)
    }

    private fun translateKeyStroke(libKey: SystemKeyStrokeEnum): V2SystemKeyStrokeEnum {
        return V2SystemKeyStrokeEnum.valueOf(libKey.name)
    }

    // ---- Interface methods (simple delegations) -------------

    override fun autoRecycleTime(recycleTime: Int) {
        SdkLog.d(TAG, "autoRecycleTime(recycleTime=$recycleTime)")
        v2Client?.autoRecycleTime(recycleTime)
    }

    override fun enableAccelerometerSensor(enable: Boolean) {
        SdkLog.d(TAG, "enableAccelerometerSensor($enable)")
        v2Client?.enableAccelerometerSensor(enable)
    }

    override fun enableCamera(isEnable: Boolean) {
        SdkLog.d(TAG, "enableCamera($isEnable)")
        v2Client?.enableCamera(isEnable)
    }

    override fun enableGyroscopeSensor(enable: Boolean) {
        SdkLog.d(TAG, "enableGyroscopeSensor($enable)")
        v2Client?.enableGyroscopeSensor(enable)
    }

    /**
     * The bridge exists only between a play() that attached it and stop(). Outside that window the
     * flag goes straight to the client, which is itself null when idle.
     */
    override fun enableLocalKeyboard(enable: Boolean) {
        // Prefer the IME bridge when attached; otherwise forward to the client.
        SdkLog.i(TAG, "enableLocalKeyboard($enable)")
        if (imeBridge != null) {
            imeBridge?.setEnabled(enable)
        } else {
            SdkLog.d(TAG, "enableLocalKeyboard: imeBridge null, forward to v2Client directly")
            v2Client?.enableLocalKeyboard(enable)
        }
    }

    override fun enableMic(isEnable: Boolean) {
        SdkLog.d(TAG, "enableMic($isEnable)")
        v2Client?.enableMic(isEnable)
    }

    override fun enableVibrator(enable: Boolean) {
        SdkLog.d(TAG, "enableVibrator($enable)")
        v2Client?.enableVibrator(enable)
    }

    override fun executeAdbCommand(command: String) {
        SdkLog.d(TAG, "executeAdbCommand: $command")
        v2Client?.executeAdbCommand(command)
    }

    /**
     * Returns 0 while no client is live.
     */
    override fun getAutoRecycleTime(): Int = v2Client?.getAutoRecycleTime() ?: 0

    /**
     * Each call on a live client wraps the v2 manager in a new adapter; null while idle.
     */
    override fun getClipBoardServiceManager(): com.belbelio.armcloudsdk.innerapi.IClipBoardServiceManager? {
        // Wrap the v2 manager in the SDK-side interface.
        val v2 = v2Client?.getClipBoardServiceManager() ?: return null
        return ArmRtcClipBoardServiceAdapter(v2)
    }

    override fun getLocalInputManager(): ILocalInputManager? {
        // Not supported by the V2 backend.
        return null
    }

    override fun getLocationServer(): ILocationService? {
        // Not supported by the V2 backend.
        return null
    }

    override fun getMessageChannel(): IMessageChannel? {
        // Not supported by the V2 backend.
        return null
    }

    /**
     * Returns 1 while no client is live.
     */
    override fun getStatus(): Int = v2Client?.getStatus() ?: 1

    override fun getVideoInjectState() {
        SdkLog.w(TAG, "getVideoInjectState stub: M10.x not implemented")
    }

    override fun muteAudio(isMute: Boolean) {
        SdkLog.d(TAG, "muteAudio($isMute)")
        v2Client?.muteAudio(isMute)
    }

    override fun muteVideo(mute: Boolean) {
        SdkLog.d(TAG, "muteVideo($mute)")
        v2Client?.muteVideo(mute)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        v2Client?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun pause() {
        SdkLog.d(TAG, "pause()")
        v2Client?.pause()
    }

    override fun resumePlay() {
        SdkLog.d(TAG, "resumePlay()")
        v2Client?.resumePlay()
    }

    override fun rotate(rotationType: Int) {
        SdkLog.i(TAG, "rotate($rotationType)")
        v2Client?.rotate(rotationType)
    }

    override fun screenShot(screenShotType: Int) {
        SdkLog.d(TAG, "screenShot($screenShotType)")
        v2Client?.screenShot(screenShotType)
    }

    override fun sendInputText(inputTxt: String) {
        SdkLog.d(TAG, "sendInputText len=${inputTxt.length}")
        v2Client?.sendInputText(inputTxt)
    }

    override fun sendKeyEvent(systemKeyStrokeEnum: SystemKeyStrokeEnum) {
        SdkLog.d(TAG, "sendKeyEvent $systemKeyStrokeEnum (keyCode=${systemKeyStrokeEnum.keyCode})")
        // Translated by name, so this throws if the v2 enum lacks a constant with the same name.
        v2Client?.sendKeyEvent(translateKeyStroke(systemKeyStrokeEnum))
    }

    override fun setAutoRecycleTimeCallback(autoRecycleTimeCallback: SetAutoRecycleTimeCallback) {
        // Dropped when no client is active.
        v2Client?.setAutoRecycleTimeCallback(object : V2SetAutoRecycleTimeCallback {
            override fun onResult(autoRecycleTime: Int) = autoRecycleTimeCallback.onResult(autoRecycleTime)
        })
    }

    /**
     * Unlike the preset setters, this leaves the stored preset ids untouched. The custom values
     * are both stored for replay in play() and applied to a live client at once.
     */
    fun setCustomStreamQuality(fps: Int, bitrateKbps: Int, resolutionScale: Double) {
        // Kept across play() and replayed when a session starts.
        val cq = CustomStreamQuality(fps, bitrateKbps, resolutionScale)
        pendingCustomQuality = cq
        v2Client?.setCustomStreamQuality(fps, bitrateKbps, resolutionScale)
    }

    /**
     * The callback reaches only a live client and is not stored, so one set before play() is lost
     * and must be set again after play.
     */
    override fun setExecuteAdbCommandCallback(iExecuteAdbCommandCallback: IExecuteAdbCommandCallback) {
        v2Client?.setExecuteAdbCommandCallback(object : V2IExecuteAdbCommandCallback {
            override fun onExecuteAdbCommandResult(isSuccess: Boolean, content: String) =
                iExecuteAdbCommandCallback.onExecuteAdbCommandResult(isSuccess, content)
        })
    }

    override fun setInjectVideoListener(iInjectVideoListener: IInjectVideoListener) {
        SdkLog.w(TAG, "setInjectVideoListener stub: M10.x not implemented")
    }

    override fun setInputObserver(observer: IInputObserver?) {
        super.setInputObserver(observer)
    }

    override fun setLocationEventListener(locationEventListener: LocationEventListener) {
        SdkLog.w(TAG, "setLocationEventListener stub: V2 location not implemented (M11.x). Listener NOT registered.")
    }

    override fun setLocationServiceMode(mode: Int) {
        SdkLog.d(TAG, "setLocationServiceMode($mode)")
        v2Client?.setLocationServiceMode(mode)
    }

    /**
     * This listener is not stored for replay. A new session only gets the listener passed to
     * play(), and each call installs a fresh bridge.
     */
    override fun setPlayListener(playerListener: IPlayerListener) {
        SdkLog.i(TAG, "setPlayListener")
        v2Client?.setPlayListener(bridgePlayerListener(playerListener))
    }

    /**
     * Like the other result callbacks, this is dropped when idle and not replayed by play().
     */
    override fun setScreenShotCallBack(screenShotCallBack: ScreenShotCallBack) {
        v2Client?.setScreenShotCallBack(object : com.galnolix.armrtc.v2.innerapi.ScreenShotCallBack {
            override fun onScreenShot(bitmap: Bitmap) = screenShotCallBack.onScreenShot(bitmap)
        })
    }

    /**
     * The listener is stored so that play() can register it on the next client. A listener in
     * PhonePlayConfig replaces it at play time.
     */
    override fun setStreamListener(streamListener: IStreamListener) {
        SdkLog.i(TAG, "setStreamListener")
        this.streamListener = streamListener
        v2Client?.setStreamListener(bridgeStreamListener(streamListener))
    }

    override fun setStreamProfileChangeCallBack(streamProfileChangeCallBack: StreamProfileChangeCallBack) {
        // Dropped while idle and not carried into the next session.
        v2Client?.setStreamProfileChangeCallBack(object : V2StreamProfileChangeCallBack {
            override fun onVideoStreamProfileChange(isSuccess: Boolean, from: String, current: String) =
                streamProfileChangeCallBack.onVideoStreamProfileChange(isSuccess, from, current)
        })
    }

    override fun setVideoRotationMode(mode: Int) {
        // 0 = external (the caller rotates), 1 = internal (the SDK rotates).
        SdkLog.i(TAG, "setVideoRotationMode($mode)  // 0=EXTERNAL 业务方自旋, 1=INTERNAL SDK 自旋")
        v2Client?.setVideoRotationMode(mode)
    }

    override fun shake(count: Int, intervalMs: Long) {
        SdkLog.d(TAG, "shake($count, $intervalMs)")
        v2Client?.shake(count, intervalMs)
    }

    override fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean) {
        SdkLog.d(TAG, "startCaptureVideoAndAudio video=$isOpenVideo audio=$isOpenAudio")
        v2Client?.startCaptureVideoAndAudio(isOpenVideo, isOpenAudio)
    }

    override fun startInjectVideoStream(url: String, isLoop: Boolean, fileName: String?) {
        SdkLog.w(TAG, "startInjectVideoStream stub: M10.x not implemented")
    }

    /**
     * Does nothing while idle. The IME bridge and the resize listener are removed first, then the
     * client is stopped, detached and released. Each client step is wrapped so a failure in one
     * does not skip the rest. Stored quality and the stream listener survive, so the next play()
     * replays them.
     */
    override fun stop() {
        SdkLog.d(TAG, "stop()")
        val client = v2Client ?: return
        try {
            imeBridge?.detach()
        } catch (_: Throwable) { /* tolerate */ }
        imeBridge = null
        containerLayoutListener?.let {
            try { rendererContainer?.removeOnLayoutChangeListener(it) } catch (_: Throwable) {}
        }
        containerLayoutListener = null
        runCatching { client.stopVirtualPublish() }
        runCatching { client.stop()  }
        runCatching { client.detachRenderer() }
        runCatching { client.release() }
        // The renderer is released after the client has detached it. The container is emptied only
        // after that, so the host view leaves the container last.
        renderer?.release()
        rendererContainer?.removeAllViews()
        renderer = null
        rendererContainer = null
        // Clearing the client last makes the control idle, which turns the forwarding methods into
        // no-ops and lets play() skip its own stop().
        v2Client = null
    }

    override fun stopInjectVideoStream() {
        SdkLog.w(TAG, "stopInjectVideoStream stub: M10.x not implemented")
    }

    override fun stopRecord(isStopVideo: Boolean, isStopAudio: Boolean) {
        v2Client?.stopRecord(isStopVideo, isStopAudio)
    }

    override fun streamType(type: String) {
        SdkLog.i(TAG, "streamType($type)")
        v2Client?.streamType(type)
    }

    override fun switchCamera(isBack: Boolean) {
        SdkLog.d(TAG, "switchCamera(isBack=$isBack)")
        v2Client?.switchCamera(isBack)
    }

    override fun updateVideoRenderMode(renderMode: Int) {
        SdkLog.i(TAG, "updateVideoRenderMode($renderMode)")
        v2Client?.updateVideoRenderMode(renderMode)
    }

    companion object {
        const val TAG = "NewGalnoLixControlImpl"
    }

  }
