package cn.elnonia.app.activity

import android.Manifest
import cn.elnonia.app.activity.ball.IBallHolder
import cn.elnonia.app.constant.CommonConstant
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.onboarding.OnboardingManager
import cn.elnonia.app.service.GalnoLixConnectionIdentity
import cn.elnonia.app.service.vo.ElfStsTokenResponse
import cn.elnonia.app.workshop.recording.RecordingOverlay
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.def.BackendType
import com.belbelio.armcloudsdk.innerapi.IPlayerListener
import com.belbelio.armcloudsdk.innerapi.IStreamListener
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.britenia.baseview.BaseCompatActivity
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withTimeoutOrNull
import pers.pslilysm.sdk_library.util.ScreenUtil

class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    var cloudVM: CloudVM? = null
    private var enableCameraCapture = false
    private var enableMicCapture = false
    private var ingestType: Int? = null
    private var mOrientation = 0
    private var lastNetworkRtt: Int? = null
    private val TAG = "CvmGalnoLixActivity"
    private var localCaptureStarted = false
    private var playbackReady = false
    private var plexAdminPassword: String? = null
    private var plexAdminUsername: String? = null
    private var plexInjectBaseUrl: String? = null
    private var plexInjectInstanceCode: String? = null
    private var remoteVideoHeight = 0
    private var remoteVideoWidth = 0
    private lateinit var renderState: RenderState
    private var streamConnected = false
    private val tokenExpiryRecoveryUsed = AtomicBoolean()
    private var streamIdleSeconds = 0

    private var recordingOverlay: RecordingOverlay? = null

    /** 拉起云机串流，并注册串流与播放回调。 */
    private suspend fun connectCloudPhone(response: ElfStsTokenResponse) {
        Log.d(TAG, "connectCloudPhone: connection configuration received")
        val instanceCode = GalnoLixConnectionIdentity.selectEffectiveInstanceCode(
            response,
            cloudVM?.padCode,
        )
        // The effective instance code is written back so the later reports and callbacks that read
        // cloudVM's padCode use the same code the stream was started with.
        cloudVM?.padCode = instanceCode

        reportStartPullStream()
        resetStreamDisconnectErrorDedup()

        // Either coarse or fine location permission enables location.
        val enableLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val enableVibrator = VMOSMMKV.permission().getBoolean("VIBRATOR_PERMISSION", false)
        val enableSensor = VMOSMMKV.permission().getBoolean("SENSOR_PERMISSION", false)
        // The microphone needs both the runtime permission and the stored toggle. The SDK
        // microphone below is always off, and this choice is kept in enableMicCapture instead.
        val enableMicro = (XXPermissions.isGranted(this, Permission.RECORD_AUDIO))
                && VMOSMMKV.permission().getBoolean("MICRO_PHONE", false)
        enableCameraCapture = VMOSMMKV.permission().getBoolean("CAMERA_PERMISSION", false)
        enableMicCapture = enableMicro
        // Any capture queued by a previous connection is dropped and both flags are cleared. Local
        // capture then waits for this session's first frame or play success, which set the flags
        // again.
        cancelPendingLocalCapture()
        playbackReady = false
        localCaptureStarted = false
        plexInjectBaseUrl = response.plexBaseUrl
        plexInjectInstanceCode = instanceCode
        plexAdminUsername = response.adminUsername
        plexAdminPassword = response.adminPassword

        val quality = getCurrQuality()

        // If no user info is present, the template inserts the text "null" as the user part.
        val sessionId = ("Android_${DeviceUtils.getUniqueDeviceId()}_${UserManager.getUserInfo()?.userId}")
        // quality is used as a list index, so a value outside elfProfileList throws.
        val currQualityValue: CommonConstant.ElfVideoDefinition = CommonConstant.elfProfileList[quality]
        val enableLocalInput = VMOSMMKV.Default.isLocalInputEnable()

        val config = PhonePlayConfig.Builder()
            .context(this@CvmGalnoLixActivity)
            .backendType(BackendType.PLEX_V2)
            .padCode(instanceCode)
            .plexBaseUrl(response.plexBaseUrl.orEmpty())
            .plexAccessToken(response.token.orEmpty())
            .plexInstanceId(instanceCode)
            .plexTokenExpiresAtMs(response.expiresAtMs)
            .userId(sessionId)
            .clientType("Android")
            .rotation(1)
            .container(mBinding.cvmRenderer)
            .videoStreamProfileId(
                currQualityValue.definition,
                currQualityValue.frameRate,
                currQualityValue.bitrate
            )
            .enableGyroscopeSensor(enableSensor)
            .enableVibrator(enableVibrator)
            .enableLocationService(enableLocation)
            .enableLocalKeyboard(enableLocalInput)
            .enableClipboardLocalPhoneSync(VMOSMMKV.Default.isClipboardToRealPhone())
            .enableClipboardCloudPhoneSync(VMOSMMKV.Default.isClipboardToCVM())
            .enableCamera(
                VMOSMMKV.permission().getBoolean("CAMERA_PERMISSION", false)
            )
            .enableMic(false)
            .streamType(if (VMOSMMKV.Default.podAudioEnable) "both" else "video") // 拉流端的媒体类型
            .videoRenderMode(2)
            .videoRotationMode(0)
            .autoRecycleTime(
                if (isRecordingSession() && streamIdleSeconds > 0) {
                    // In a recording session with a positive idle limit, the limit is raised to at
                    // least 2100 seconds. For example, 600 becomes 2100 and 3000 stays 3000.
                    // Outside recording, or when the limit is 0, the value passes through
                    // unchanged.
                    maxOf(streamIdleSeconds, 2100)
                } else {
                    streamIdleSeconds
                }
            )
            .streamListener(object : IStreamListener {
                override fun onFirstRemoteVideoFrame(
                    uid: String,
                    width: Int,
                    height: Int
                ) {
                    // Once a frame has arrived, the exit reason defaults to SYSTEM_EXIT.
                    setEXIT_REASON("SYSTEM_EXIT")
                    Log.d(TAG, "onFirstRemoteVideoFrame: uid: $uid, width: $width, height: $height")
                    // Zero or negative sizes are ignored, so the last valid size is kept.
                    if (width > 0 && height > 0) {
                        remoteVideoWidth = width
                        remoteVideoHeight = height
                    }
                    // Stream callbacks may arrive off the main thread, so all view and window work
                    // is posted to the UI thread.
                    ThreadUtils.runOnUiThread {
                        updateRendererAspect(width, height)
                        ScreenUtil.setSystemUiFlag(window, true, true, false, true)

                        // onPlaySuccess runs the same sequence, so every step here may run twice
                        // per connection and must tolerate a second call.
                        renderState.onConnected(this@CvmGalnoLixActivity, cloudVM)

                        initNavigationBarOrientation()
                        resetTimer(false)

                        // 非录制会话时粘贴剪贴板
                        if (!isRecordingSession()) {
                            // Recording sessions skip the clipboard paste.
                            IBallHolder.instance?.pasteClipboard()
                        }
                        setSDKListener()

                        // 首帧到达：标记可播放并按需启动本地采集
                        playbackReady = true
                        startLocalCaptureIfNeeded()
                        // 录制会话自动开录
                        tryAutoStartRecording()
                        // 自动运行工作流
                        tryAutoRunWorkflow()
                    }

                }

                /**
                 *  第一帧音频到达
                 */
                override fun onFirstAudioFrame(uid: String) {
                    Log.d(TAG, "onFirstAudioFrame $uid")
                }

                override fun onStreamConnectionStateChanged(
                    state: Int,
                    reason: Int
                ) {
                    Log.d(TAG, "onStreamConnectionStateChanged: $state, $reason")
                    // Only state 7 is surfaced to the user, as error 10005. States 15 and 16 are
                    // only logged, and all other states are ignored.
                    when (state) {
                        15 -> {
                            Log.d(TAG, "onStreamConnectionStateChanged: disconnect")
                        }

                        7 -> {
                            notifyCloudPhoneError(
                                10005,
                                "stream connection failed (PeerConnection FAILED)"
                            )
                        }

                        16 -> {
                            Log.d(TAG, "onStreamConnectionStateChanged: stream closed")
                        }

                        else -> {}
                    }
                }

                override fun onVideoSizeChanged(
                    uid: String,
                    width: Int,
                    height: Int
                ) {
                    Log.d(TAG, "onVideoSizeChanged: uid: $uid, width: $width, height: $height")
                    if (width > 0 && height > 0) {
                        ThreadUtils.runOnUiThread { updateRendererAspect(width, height) }
                    }
                }

                override fun onStreamPaused() {
                    Log.d(TAG, "onStreamPaused ")
                }

                override fun onScreenRotation(rotationType: Int) {
                    ThreadUtils.runOnUiThread {
                        // rotationType is applied directly as the requested orientation, so the
                        // SDK value must be a valid Android screen orientation constant.
                        requestedOrientation = rotationType

                        mOrientation = rotationType
                        initNavigationBarOrientation()
                        Log.d(
                            TAG,
                            "orientation: [$rotationType], requestedOrientation=$requestedOrientation"
                        )
                    }
                }

                override fun onRemoteAudio(byteBuffer: ByteBuffer) {

                }
            }).streamType(if (VMOSMMKV.Default.podAudioEnable) "both" else "video") // 拉流端的媒体类型
            .build()

        // 最多等待 5 秒，超时后继续连接
        withTimeoutOrNull(5000) {
            // Waits at most 5000 ms for connectCloudPhoneBlock. On timeout the result is null and
            // the stream is started anyway.
            connectCloudPhoneBlock()
        }

        Log.d(TAG, "connectCloudPhone: start PLEX_V2 stream")
        GalnoLixEngine.start(
            config,
            object : IPlayerListener {
                /**
                 * 错误回调
                 */
                override fun onError(
                    errorCode: Int,
                    errorMessage: String,
                ) {
                    Log.e(TAG, "connectCloudPhone: stream error code=$errorCode")
                    // 空闲自动回收：录制中则保存录制，否则按错误处理
                    if (errorCode == 10007) {
                        ThreadUtils.runOnUiThread {
                            val overlay = getRecordingOverlay()
                            if (overlay != null && overlay.isRecording) {
                                overlay.saveDueToDurationRecycle()
                                reportStopPullStream("录制空闲超时自动保存")
                            } else {
                                notifyCloudPhoneError(errorCode, errorMessage)
                            }
                        }
                    } else {
                        notifyCloudPhoneError(errorCode, errorMessage)
                    }
                }

                override fun onWarning(
                    warningCode: Int,
                    warningMessage: String,
                ) {
                    Log.w(TAG, "onWarning: $warningCode, $warningMessage")
                    ThreadUtils.runOnUiThread { }
                }

                override fun onServiceInit(data: Map<String, Any>?) {
                    Log.d(TAG, "onServiceInit: ${GsonUtils.toJson(data)}")
                    val type = data?.get("ingestType")
                    // Maps the ingest type to 2 for ArmRtc and 1 for VolcanoRtc. Any other value,
                    // a missing key or null data gives 0.
                    ingestType = if (type == "ArmRtc") 2 else if (type == "VolcanoRtc") 1 else 0
                    ThreadUtils.runOnUiThread {
                        setSDKListener()
                    }
                    CrashReport.putUserData(this@CvmGalnoLixActivity, "extras", GsonUtils.toJson(data))
                }

                override fun onPlaySuccess(videoStreamProfileId: Int) {
                    Log.d(TAG, "onPlaySuccess: $videoStreamProfileId")
                    // 拉流成功后应用已保存的音频状态
                    applySavedAudioState()
                    Reporter.fire(REvent.ON_EVENT_ENTER_POD(padCode = cloudVM?.padCode, supplierType = "elf", status = 0, equipId = cloudVM?.supplierType, equipmentId = cloudVM?.equipmentId))
                    Reporter.fire(REvent.ON_EVENT_ENTER_POD(padCode = cloudVM?.padCode, supplierType = "baidu", status = 0, equipId = cloudVM?.supplierType, equipmentId = cloudVM?.equipmentId))
                    ThreadUtils.runOnUiThread {
                        renderState.onConnected(this@CvmGalnoLixActivity, cloudVM)
                        streamConnected = true
                        // Clearing this flag after every successful play lets token expiry
                        // recovery run again in the next failure of this session.
                        tokenExpiryRecoveryUsed.set(false)
                        initNavigationBarOrientation()
                        resetTimer(false)

                        // 非录制会话时粘贴剪贴板
                        if (!isRecordingSession()) {
                            IBallHolder.instance?.pasteClipboard()
                        }
                        setSDKListener()

                        // 标记可播放并按需启动本地采集
                        playbackReady = true
                        startLocalCaptureIfNeeded()
                        // 录制会话自动开录
                        tryAutoStartRecording()
                        // 自动运行工作流
                        tryAutoRunWorkflow()

                        // 非录制会话：延迟 800ms 后尝试展示悬浮球引导
                        if (!isRecordingSession()) {
                            mBinding.root.postDelayed({
                                // The activity may have started finishing during the 800 ms delay,
                                // so the guide is skipped then.
                                if (isFinishing) return@postDelayed
                                OnboardingManager.tryShowInPadOps(
                                    activity = this@CvmGalnoLixActivity,
                                    floatBallCenter = {
                                        RenderState.getFloatBallScreenPoint()
                                    },
                                    navViewProvider = {
                                        if (resources.configuration.orientation ==
                                            android.content.res.Configuration.ORIENTATION_LANDSCAPE
                                        ) mBinding.navViewLand else mBinding.navView
                                    },
                                )
                            }, 800)
                        }
                    }
                }

                override fun onNetworkChanged(rttMs: Int) {
                    Log.d(TAG, "onNetworkChanged: rtt=$rttMs")
                    ThreadUtils.runOnUiThread { }
                }

                override fun networkQualityRtt(rttMs: Int) {
                    Log.d(TAG, "networkQualityRtt: $rttMs")
                    ThreadUtils.runOnUiThread {
                        lastNetworkRtt = rttMs
                        mBinding.cloudSwitchPanel.updateRtt(rttMs)
                        IBallHolder.instance?.onRttChanged?.invoke(rttMs, 0)
                        renderState.updateRttColor(rttMs)
                    }
                }

                override fun onMultiCloudPhoneJoin(padCode: String) {
                }

                override fun onMultiCloudPhoneLeave(padCode: String) {
                }
            }
        )
    }

}
