package com.belbelio.armcloudsdk

import android.app.Application
import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.def.ErrorCode
import com.belbelio.armcloudsdk.innerapi.ICloudControl
import com.belbelio.armcloudsdk.innerapi.ICloudCoreManagerStatusListener
import com.belbelio.armcloudsdk.innerapi.IClipBoardServiceManager
import com.belbelio.armcloudsdk.innerapi.ILocalInputManager
import com.belbelio.armcloudsdk.innerapi.IMessageChannel
import com.belbelio.armcloudsdk.innerapi.IPlayerListener
import com.belbelio.armcloudsdk.innerapi.ScreenShotCallBack
import com.belbelio.armcloudsdk.innerapi.SetAutoRecycleTimeCallback
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.sdk.util.SdkLogger

/**
 * Entry of the cloud-phone SDK: the app prepares it once, then starts one phone at a time and
 * drives the running phone through it. [start] hands the phone to the control of the config's
 * backend (see [com.galnolix.sdk.core.SdkCore]); every other call goes to that control and does
 * nothing while no phone runs.
 */
object GalnoLixEngine {
    /** 0 = not prepared, 1 = prepared and idle, 2 = a phone's room is joined. */
    @Volatile
    var engineState: Int = 0
        @JvmName("engineStateValue") get

    /** Java-style access for callers that write `GalnoLixEngine.INSTANCE`. */
    val INSTANCE: GalnoLixEngine get() = this

    private val control: ICloudControl?
        get() = SdkHolder.current().sdkCore?.control

    /** Host of the PAAS open API (token, dc info, uploads, reports). */
    fun setBaseUrl(url: String) {
        SdkConfig.Server.host = url
    }

    fun logEnable(enable: Boolean) {
        SdkLogger.logEnabled = enable
        ArmLogUtil.enabled = enable
    }

    fun prepare(application: Application, listener: ICloudCoreManagerStatusListener?) {
        SdkHolder.current().initialize(application)
        if (engineState == 0) engineState = 1
        listener?.onPrepared()
    }

    fun getEngineState(): Int = engineState

    /** Starts streaming the phone of [config]; the result arrives at [listener]. */
    fun start(config: PhonePlayConfig, listener: IPlayerListener) {
        val core = SdkHolder.current().sdkCore
        if (core == null) {
            listener.onError(ErrorCode.ERROR_SERVICE, "GalnoLixEngine.prepare was not called")
            return
        }
        core.start(config, listener)
    }

    fun stop() {
        SdkHolder.current().sdkCore?.stop()
    }

    fun pause() {
        control?.pause()
    }

    fun resume() {
        control?.resumePlay()
    }

    /** The running phone's state (4 while streaming); 1 when no phone runs. */
    fun getStatus(): Int = control?.getStatus() ?: 1

    fun sendKeyEvent(key: SystemKeyStrokeEnum) {
        control?.sendKeyEvent(key)
    }

    fun sendInputText(text: String) {
        control?.sendInputText(text)
    }

    fun enableLocalKeyboard(enable: Boolean) {
        control?.enableLocalKeyboard(enable)
    }

    fun enableMic(enable: Boolean) {
        control?.enableMic(enable)
    }

    fun enableAccelerometerSensor(enable: Boolean) {
        control?.enableAccelerometerSensor(enable)
    }

    fun muteAudio(mute: Boolean) {
        control?.muteAudio(mute)
    }

    fun updateVideoRenderMode(renderMode: Int) {
        control?.updateVideoRenderMode(renderMode)
    }

    fun videoStreamProfileId(definitionId: Int, frameRateId: Int, bitrateId: Int) {
        control?.videoStreamProfileId(definitionId, frameRateId, bitrateId)
    }

    fun screenShot(screenShotType: Int) {
        control?.screenShot(screenShotType)
    }

    fun setScreenShotCallBack(callBack: ScreenShotCallBack) {
        control?.setScreenShotCallBack(callBack)
    }

    fun setAutoRecycleTimeCallback(callback: SetAutoRecycleTimeCallback) {
        control?.setAutoRecycleTimeCallback(callback)
    }

    fun startCaptureVideoAndAudio(isOpenVideo: Boolean, isOpenAudio: Boolean) {
        control?.startCaptureVideoAndAudio(isOpenVideo, isOpenAudio)
    }

    fun stopCaptureVideo() {
        control?.stopRecord(isStopVideo = true, isStopAudio = false)
    }

    fun stopCaptureAudio() {
        control?.stopRecord(isStopVideo = false, isStopAudio = true)
    }

    fun getLocalInputManager(): ILocalInputManager? = control?.getLocalInputManager()

    fun getClipBoardServiceManager(): IClipBoardServiceManager? = control?.getClipBoardServiceManager()

    @get:JvmName("clipBoardServiceManager")
    val clipBoardServiceManager: IClipBoardServiceManager?
        get() = getClipBoardServiceManager()

    fun getMessageChannel(): IMessageChannel? = control?.getMessageChannel()
}
