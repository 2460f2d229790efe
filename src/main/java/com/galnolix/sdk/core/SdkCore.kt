/*
 * Picks and runs the cloud-phone control for one started phone. start always stops the previous
 * control first; it then either builds a PLEX v2 control directly or, for PAAS_2_0, asks the open
 * API for a room token whose streamType selects Volcano, Tencent TCR or PLEX v2. The generation
 * counter is the shared state: each asynchronous callback captures it when scheduled and acts only
 * if no start or stop has happened since, so a late reply never installs a control for a phone
 * that was already stopped or replaced. Failures go to the listener's onError instead of being
 * thrown.
 */
package com.galnolix.sdk.core

import android.app.Application
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.control.NewGalnoLixControlImpl
import com.belbelio.armcloudsdk.control.PlexTokenProvider
import com.belbelio.armcloudsdk.control.TencentCloudControlImpl
import com.belbelio.armcloudsdk.control.VolcanoCloudControlImpl
import com.belbelio.armcloudsdk.def.BackendType
import com.belbelio.armcloudsdk.def.ErrorCode
import com.belbelio.armcloudsdk.def.IngestType
import com.belbelio.armcloudsdk.dto.TokenDto
import com.belbelio.armcloudsdk.dto.VolcanoRtcRomDto
import com.belbelio.armcloudsdk.innerapi.ICloudControl
import com.belbelio.armcloudsdk.innerapi.IPlayerListener
import com.belbelio.armcloudsdk.net.HttpData
import com.belbelio.armcloudsdk.net.api.QuestTokenApi
import com.belbelio.armcloudsdk.net.questdto.TokenQuestDto
import com.belbelio.armcloudsdk.net.questdto.VideoStream
import com.galnolix.armrtc.v2.ArmRtc2Config
import com.tencent.tcr.sdk.api.AsyncCallback
import com.tencent.tcr.sdk.api.TcrSdk

/**
 * The SDK of one process: set up once by GalnoLixEngine.prepare, it makes the control of each
 * started phone by the config's backend and keeps it until stop.
 *
 * - PLEX_V2: [NewGalnoLixControlImpl] on the config's plex base URL and access token.
 * - PAAS_2_0: the open API's room token (`rtc/open/room/applyToken`) names the stream service:
 *   Volcano RTC, Tencent TCR or PLEX v2.
 */
class SdkCore(private val application: Application) {
    /**
     * Set only through play and cleared by stop.
     */
    @Volatile
    var control: ICloudControl? = null
        private set

    /** Bumped by every start and stop, so a token reply of an older start is dropped. */
    @Volatile
    private var generation = 0

    /**
     * SdkSetup runs once, when SdkCore is constructed, before any start.
     */
    init {
        SdkSetup(application)
    }

    fun start(config: PhonePlayConfig, listener: IPlayerListener) {
        // stop bumps generation, which invalidates callbacks still pending from the previous
        // start.
        stop()
        val b = config.mBuilder
        when (b.backendType) {
            BackendType.PLEX_V2 -> {
                val baseUrl = b.plexBaseUrl
                // A blank URL fails the start right away and leaves control null.
                if (baseUrl.isNullOrBlank()) {
                    listener.onError(ErrorCode.ERROR_START_GENERAL, "plexBaseUrl required for PLEX_V2")
                    return
                }
                // tokenExpired captures generation after stop has bumped it, so expiry reports
                // from this control reach the app only while this start is current.
                val provider = PlexTokenProvider(baseUrl, b.plexAccessToken, b.plexTokenExpiresAtMs, tokenExpired(listener))
                play(NewGalnoLixControlImpl(application, baseUrl, provider, v2Config(config)), config, listener)
            }
            BackendType.PAAS_2_0 -> applyToken(config, listener)
        }
    }

    fun stop() {
        // Bumped before control?.stop(), so callbacks fired during the stop already see a newer
        // generation.
        generation++
        control?.stop()
        control = null
    }

    private fun play(control: ICloudControl, config: PhonePlayConfig, listener: IPlayerListener) {
        // The field is assigned before play, so a stop() reached during play can still find this
        // control.
        this.control = control
        control.play(config, listener)
    }

    private fun applyToken(config: PhonePlayConfig, listener: IPlayerListener) {
        val b = config.mBuilder
        // Captured after start's stop(), so the reply counts only if nothing has restarted or
        // stopped in the meantime.
        val started = generation
        val profile = b.videoStreamProfileDto
        val api = QuestTokenApi().setToken(b.token).setBody(
            TokenQuestDto(
                clientType = b.clientType,
                padCode = b.padCode,
                userId = b.userId,
                uuid = DeviceId.androidId(),
                videoStream = VideoStream(profile.bitrate.toString(), profile.frameRate.toString(), profile.definition.toString()),
            )
        )
        // The shared lifecycle never reaches DESTROYED, so this reply is always delivered;
        // staleness is handled by generation.
        HttpPostRequest(ShareLifecycleOwner.getInstance()).api(api).request(object : OnHttpListener<HttpData<TokenDto>> {
            override fun onHttpSuccess(result: HttpData<TokenDto>?) {
                // A stale reply is dropped without any callback, neither success nor error.
                if (started != generation) return
                val token = result?.data
                // A reply without data reports the server's msg when there is one.
                if (token == null) {
                    listener.onError(ErrorCode.ERROR_SERVICE, result?.msg ?: "applyToken returned no data")
                    return
                }
                startByIngestType(token, config, listener)
            }

            override fun onHttpFail(throwable: Throwable?) {
                if (started == generation) listener.onError(ErrorCode.ERROR_SERVICE, throwable?.message ?: "applyToken failed")
            }
        })
    }

    private fun startByIngestType(token: TokenDto, config: PhonePlayConfig, listener: IPlayerListener) {
        when (token.streamType) {
            // Volcano gets the room token, room code and app id; a null connectId becomes an empty
            // string.
            IngestType.TYPE_RTC_VOLCANO ->
                play(VolcanoCloudControlImpl(VolcanoRtcRomDto(token.roomToken, token.roomCode, token.appId), null, token.connectId.orEmpty()), config, listener)
            IngestType.TYPE_RTC_TENCENT -> {
                // TCR init is asynchronous, so the generation is captured again and checked in
                // both of its callbacks.
                val started = generation
                TcrSdk.getInstance().init(TcrSdk.TcrConfig().apply {
                    ctx = application
                    accessInfo = token.accessInfo
                    this.token = token.roomToken
                    callback = object : AsyncCallback<Void> {
                        override fun onSuccess(result: Void?) {
                            if (started == generation) play(TencentCloudControlImpl(), config, listener)
                        }

                        override fun onFailure(code: Int, msg: String?) {
                            if (started == generation) listener.onError(ErrorCode.ERROR_SERVICE, "tcr init failed $code $msg")
                        }
                    }
                })
            }
            // Both ARM stream types run on the PLEX v2 client with the token's own base URL and
            // token.
            IngestType.TYPE_RTC_ARM, IngestType.TYPE_RTC_ARM_V2 -> {
                val baseUrl = token.plexBaseUrl
                if (baseUrl.isNullOrBlank()) {
                    listener.onError(ErrorCode.ERROR_SERVICE, "applyToken returned no plexBaseUrl")
                    return
                }
                // Relative seconds become an absolute time: 3600 s at time t gives t + 3,600,000
                // ms; a missing value gives 0.
                val expiresAt = token.plexTokenExpiresInSec?.let { System.currentTimeMillis() + it * 1000L } ?: 0L
                // This writes into the caller's config builder, so the instance code also applies
                // to later starts with the same config, and v2Config prefers it over padCode.
                config.mBuilder.plexInstanceId = token.plexInstanceCode ?: config.mBuilder.plexInstanceId
                val provider = PlexTokenProvider(baseUrl, token.plexToken, expiresAt, tokenExpired(listener))
                play(NewGalnoLixControlImpl(application, baseUrl, provider, v2Config(config)), config, listener)
            }
            else -> listener.onError(ErrorCode.ERROR_SERVICE, "unknown stream type ${token.streamType}")
        }
    }

    /** Tells the app of this start that its stream token expired (10002, "token expired"), so that it gets a new one. */
    private fun tokenExpired(listener: IPlayerListener): () -> Unit {
        // Captured when the provider is built; a later start or stop silences this callback.
        val started = generation
        return { if (started == generation) listener.onError(ErrorCode.ERROR_SERVICE, "stream token expired") }
    }

    /** The PLEX v2 client's config for [config]'s phone. */
    private fun v2Config(config: PhonePlayConfig): ArmRtc2Config {
        val b = config.mBuilder
        return ArmRtc2Config.Builder().apply {
            context = b.context
            container = b.container
            // plexAccessToken is used when set; otherwise the general token is.
            token = b.plexAccessToken ?: b.token
            userId = b.userId
            clientType = b.clientType
            // A null or blank plexInstanceId falls back to padCode.
            padCode = b.plexInstanceId?.takeIf { it.isNotBlank() } ?: b.padCode
            multiPadCodes = b.multiPadCodes
            videoStreamProfileDto = b.videoStreamProfileDto
            streamType = b.streamType
            enableMic = b.enableMic
            enableCamera = b.enableCamera
            enableLocalKeyboard = b.enableLocalKeyboard
            enableMultiControl = b.enableMultiControl
            remoteWindowWidth = b.remoteWindowWidth
            remoteWindowHeight = b.remoteWindowHeight
            rotation = b.rotation
            useP2P = b.useP2P
            enableLocationService = b.enableLocationService
            remoteLocationMock = b.remoteLocationMock
            enableAccelerometerSensor = b.enableAccelerometerSensor
            enableGyroscopeSensor = b.enableGyroscopeSensor
            videoRotationMode = b.videoRotationMode
            enableVibrator = b.enableVibrator
            enableRemoteKeyBoard = b.enableRemoteKeyBoard
            enableRealPhoneToCloud = b.enableRealPhoneToCloud
            enableCloudToRealPhone = b.enableCloudToRealPhone
            autoRecycleTime = b.autoRecycleTime
            videoRenderMode(b.videoRenderMode)
        }.build()
    }
}
