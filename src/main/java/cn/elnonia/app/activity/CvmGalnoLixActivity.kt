/*
 * Shows one cloud phone's remote stream full screen and runs two optional automated flows over it:
 * recording a new workflow, or running an existing one on chosen devices. initRenderView fetches a
 * connection token and passes it to connectCloudPhone, which starts GalnoLixEngine with listeners
 * whose callbacks are posted back to the UI thread. The first frame or onPlaySuccess sets
 * playbackReady, which gates local camera and mic capture and the one-shot auto-record and
 * auto-run starters. Errors go through notifyCloudPhoneError, which either reconnects silently or
 * builds a dialog that is held in pendingErrorDialog until the page is resumed and focused.
 */
package cn.elnonia.app.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.activity.ball.BallPopup
import cn.elnonia.app.activity.ball.IBallHolder
import cn.elnonia.app.aiassistant.AiFloatService
import cn.elnonia.app.aiassistant.AiInstanceContext
import cn.elnonia.app.aiassistant.TaskProgressPoller
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.PageStayTracker
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.helper.report.StreamReportHelper
import cn.elnonia.app.widget.NavView
import cn.elnonia.app.workshop.recording.RecordingOverlay
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.belbelio.armcloudsdk.innerapi.ScreenShotCallBack
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.androidktx.util.CountDownWorker
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.PodsCache
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import android.content.pm.ActivityInfo
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cn.elnonia.app.R
import cn.elnonia.app.activity.ball.BallElfImpl
import cn.elnonia.app.helper.StreamIdlePolicy
import cn.elnonia.app.service.ArmRecoveryTokenFetcher
import cn.elnonia.app.service.NetworkAvailabilityChecker
import cn.elnonia.app.service.armRecoveryFailureMessage
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ElfStsTokenResponse
import cn.elnonia.app.service.vo.StsTokenReq
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.utils.gone
import kotlinx.coroutines.delay
import kotlin.math.roundToInt
import pers.pslilysm.sdk_library.util.ScreenUtil
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.WindowManager
import cn.elnonia.app.constant.CommonConstant
import android.Manifest
import cn.elnonia.app.onboarding.OnboardingManager
import cn.elnonia.app.service.GalnoLixConnectionIdentity
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.def.BackendType
import com.belbelio.armcloudsdk.innerapi.IPlayerListener
import com.belbelio.armcloudsdk.innerapi.IStreamListener
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.tencent.bugly.crashreport.CrashReport
import com.galtator.user.UserManager
import java.nio.ByteBuffer
import kotlinx.coroutines.withTimeoutOrNull
import android.content.ClipData
import android.content.ClipboardManager
import cn.elnonia.app.dialog.ConfirmPopup
import cn.elnonia.app.dialog.DialogPacks
import com.belbelio.armcloudsdk.innerapi.IMessageChannel
import com.belbelio.armcloudsdk.innerapi.SetAutoRecycleTimeCallback
import com.galnolix.armrtc.v2.admin.AdminApiException
import com.galnolix.armrtc.v2.admin.AdminCredentials
import com.galnolix.armrtc.v2.admin.InjectMode
import com.galnolix.armrtc.v2.admin.InjectModeApi
import com.lxj.androidktx.core.click
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import cn.elnonia.app.constant.ElfPhoneErrorCode
import cn.elnonia.app.service.cloudPhoneErrorDialogMessage
import com.blankj.utilcode.util.ActivityUtils
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import android.widget.Toast
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.workshop.common.workshopDeviceEligibility
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.aiassistant.TaskProgressEvent
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.tracking.WorkshopTracker
import cn.elnonia.app.workshop.recording.FinalizeMeta
import cn.elnonia.app.workshop.recording.RecordingArchiver
import java.io.File
import cn.elnonia.app.workshop.recording.RecordingUploader
import cn.elnonia.app.workshop.review.ReviewPageActivity

/**
 * State here is shared between lifecycle methods, lifecycleScope coroutines and SDK callbacks. The
 * two error timestamps are read and written under synchronized(this) because notifyCloudPhoneError
 * can be reached from SDK callback threads.
 */
class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    /**
     * Auto-run loop state. loopEnabled comes from the auto_run_loop extra, and loopRound counts
     * rounds started by runOneRound, with 1 for the first. A stop request, a failed device check
     * or finish raises loopStopped. runOneRound checks it on entry and the delayed next-round post
     * checks it too, so raising it ends the loop after the current round.
     */
    private var loopEnabled = false
    private var loopRound = 0
    private var loopStopped = false
    /**
     * Instance ids from the auto_run_instance_ids extra. runOneRound drops the whole round if any
     * of them is missing from the fresh device list or is not selectable.
     */
    private var runInstanceIds: List<String> = emptyList()
    /**
     * Task ids of the latest dispatched round, replaced each time a poller starts. doCancelTasks
     * cancels exactly these and trackExecuteQuit reports the first, so both see nothing before the
     * first successful dispatch.
     */
    private var runningTaskIds: List<Long> = emptyList()
    private var runWorkflowName: String = ""
    /**
     * At most one poller is live: startWorkflowProgressPoller shuts down the previous one before
     * assigning a new one, and finish and onDestroy shut it down.
     */
    private var autoRunPoller: TaskProgressPoller? = null
    /**
     * One-shot guards. tryAutoRunWorkflow and tryAutoStartRecording are called from both
     * onFirstRemoteVideoFrame and onPlaySuccess, and again after every reconnect. Without these
     * flags each flow would start more than once per page.
     */
    private var autoRunTriggered = false
    private var autoRecordTriggered = false
    /**
     * Admin credentials from the token response, kept together with plexInjectBaseUrl and
     * plexInjectInstanceCode. switchInjectModeToVirtualIfPossible needs all four non-blank and
     * skips the mode change otherwise.
     */
    private var plexAdminUsername: String? = null
    private var plexAdminPassword: String? = null
    /**
     * The device shown on this page. setUp and onResume set it from mCVMList using the
     * EXTRA_CURR_POD_CODE extra. connectCloudPhone overwrites its padCode with the effective
     * instance code, so later reports and dialogs carry that code.
     */
    internal var cloudVM: CloudVM? = null
    /**
     * Snapshot taken at construction: PodsCache.cloudVMList, or an empty list when the cache is
     * null. setUp and onResume look the device up here, so an empty cache leads to the
     * missing-device toast or dialog.
     */
    private var mCVMList: ArrayList<CloudVM> = PodsCache.cloudVMList ?: ArrayList()
    /**
     * Requested screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value; the initial 1
     * equals SCREEN_ORIENTATION_PORTRAIT. onScreenRotation copies the SDK rotation type into it.
     * The portrait checks in initNavigationBarOrientation, updateRendererAspect and
     * logicalResolution compare it against the portrait and reverse-portrait constants.
     */
    private var mOrientation = 1
    /**
     * Created first thing in setUp. Every connect, configuration and float-ball call goes through
     * it, so none of them may run before setUp.
     */
    private lateinit var renderState: RenderState
    /**
     * Local capture start state. Every start attempt and every cancel bumps localCaptureVersion,
     * and a launched start job acts only while its captured version is still current.
     * localCaptureStarting blocks overlapping starts. localCaptureStarted records that
     * startCaptureVideoAndAudio ran for the current stream.
     */
    private var localCaptureJob: Job? = null
    private var localCaptureVersion = 0L
    private var localCaptureStarting = false
    private var localCaptureStarted = false
    /**
     * Wanted capture settings. Each time capture starts they are combined with the runtime
     * permission again, so a true value alone never turns on the camera or microphone.
     */
    private var enableCameraCapture = false
    private var enableMicCapture = false
    /**
     * Connection watchdog, recreated by resetTimer; its finish handler raises a timeout dialog
     * when playback has not begun.
     */
    private var connectDownTimer: CountDownWorker? = null
    /**
     * errorDialog is the most recent error dialog; pendingErrorDialog is one waiting to be shown.
     * showPendingErrorDialogIfReady shows the pending one only while both refer to the same
     * object. An older dialog replaced by a newer error is therefore dropped rather than shown.
     */
    private var errorDialog: MessageAlertDialog? = null
    private var pendingErrorDialog: MessageAlertDialog? = null
    /**
     * elapsedRealtime timestamps for the auto-reconnect window and the disconnect-error dedup.
     * Because lastAutoReconnectAtMs starts at 0, the first disconnect reconnects silently once the
     * device has been up longer than the window.
     */
    private var lastAutoReconnectAtMs = 0L
    private var lastStreamDisconnectErrorAtMs = 0L
    /**
     * 上次按返回键的时间（elapsedRealtime，ms），用于两次返回键退出。
     */
    private var mLastOnBackPressedTimeMillis = 0L

    /**
     * One callback instance is shared by the portrait and landscape nav views;
     * initNavigationBarOrientation assigns it to both.
     */
    private val onNavClickCallback: NavView.OnClickCallback by lazy {
        CvmGalnoLixActivityNavClickCallback(this)
    }

    private val streamReportHelper = StreamReportHelper()
    /**
     * Allows one silent reconnect for an expired token. notifyCloudPhoneError claims it with
     * compareAndSet and onPlaySuccess clears it. A second expiry before playback recovers
     * therefore falls through to the normal error path.
     */
    private val tokenExpiryRecoveryUsed = AtomicBoolean(false)

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityCvmGalnoLixBinding {
        Log.d(TAG, "inflateViewBinding: inflater=$inflater")
        return ActivityCvmGalnoLixBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * The recording overlay sees every touch before normal dispatch, whether or not a child view
     * later consumes it. The dispatch result itself is unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { recordingOverlay?.onActivityTouchEvent(it) }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 音量键同步给录制浮层，并发送到云机。
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the two volume keys are forwarded to the overlay and to the cloud phone. Every key,
        // volume included, still goes to super.onKeyDown, and its result is returned.
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                recordingOverlay?.onKeyInput("VOLUME_ADD")
                GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.VOLUME_ADD)
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                recordingOverlay?.onKeyInput("VOLUME_LESS")
                GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.VOLUME_LESS)
            }
        }
        val result = super.onKeyDown(keyCode, event)
        Log.d(TAG, "onKeyDown: keyCode=$keyCode, event=$event, result=$result")
        return result
    }

    /**
     * Non-null from startRecordingMode until it is destroyed. The zero-step restart in
     * stopRecordingMode, upload completion, finish and onDestroy all destroy it and clear this
     * field. Other code reaches it with ?., so those calls do nothing while no recording exists.
     */
    var recordingOverlay: RecordingOverlay? = null
        private set

    /**
     * Reads only the auto_record extra. isRecordingSession also counts a running overlay, so the
     * stay tracker follows the launch mode while clipboard and recycle logic follow actual
     * recording.
     */
    private fun isAutoRecordSession(): Boolean =
        intent?.getBooleanExtra(EXTRA_AUTO_RECORD, false) == true

    /**
     * Refuses to open until onPlaySuccess has set streamConnected, and while an auto-record or
     * auto-run flow is active. Before showing, it sets isSelected on every listed device by
     * padCode, which changes the shared CloudVM objects. Quality comes from the float-ball holder
     * when one is registered, otherwise from the saved profile index.
     */
    internal fun showCloudSwitchPanel() {
        if (!streamConnected) {
            ToastUtils.showShort(cn.elnonia.app.R.string.cvm_switch_wait_for_stream)
            return
        }
        if (isAutoFlowSession()) {
            ToastUtils.showShort(cn.elnonia.app.R.string.cvm_switch_locked_during_flow)
            return
        }
        val currentCloudVm = cloudVM ?: return

        val cloudList =
            (PodsCache.cloudVMList ?: mCVMList).onEach { cloudVm ->
                cloudVm.isSelected = cloudVm.padCode == currentCloudVm.padCode
            }

        mBinding.cloudSwitchPanel.show(
            devices = cloudList,
            current = currentCloudVm,
            qualityLevel = IBallHolder.instance?.currQuality ?: getCurrQuality(),
            rtt = lastNetworkRtt,
        )
    }

    /**
     * Wires the panel's three callbacks. A quality change goes to the float-ball holder. A device
     * pick is refused during auto flows and for any supplierType other than the string "7";
     * otherwise it is handed to toggleVm. A copied id goes to the clipboard.
     */
    private fun setupCloudSwitchPanel() {
        mBinding.cloudSwitchPanel.onQualitySelected = { quality ->
            IBallHolder.instance?.changeQuality(quality)
            ToastUtils.showShort(cn.elnonia.app.R.string.cvm_renderer_set_video_quality_success)
        }
        mBinding.cloudSwitchPanel.onDeviceSelected = { item ->
            if (isAutoFlowSession()) {
                ToastUtils.showShort(cn.elnonia.app.R.string.cvm_switch_locked_during_flow)
            } else if (item.supplierType != "7") {
                ToastUtils.showShort("当前页面暂不支持切换该类型设备")
            } else {
                Log.d(
                    TAG,
                    "cloudSwitchPanel.onDeviceSelected: padCode=${item.padCode}, equipmentId=${item.equipmentId}"
                )
                IBallHolder.instance?.toggleVm(this, item)
            }
        }
        mBinding.cloudSwitchPanel.onCopyDeviceId = { deviceId ->
            ClipboardUtils.copyText(deviceId)
            ToastUtils.showShort(cn.elnonia.app.R.string.cvm_switch_id_copied)
        }
    }

    internal var floatBallDialog: BallPopup? = null

    private var runWorkflowId: Long = 0L
    /**
     * Fires a page-stay event with the session id and the current recordStepCount and
     * recordSaveResult. Both stay null until stopRecordingMode or trackRecordQuit sets them, so
     * what is sent depends on when the tracker fires. onResume enters it only in auto-record
     * sessions, onPause pauses it and onDestroy leaves it.
     */
    private val recordStayTracker =
        PageStayTracker { duration ->
            Reporter.fire(
                REvent.PAGE_STAY_RECORDING(
                    duration,
                    intent?.getStringExtra(EXTRA_RECORD_SESSION_ID),
                    recordStepCount,
                    recordSaveResult,
                )
            )
        }

    /**
     * Last positive video size from the stream; 0 means none yet. updateRendererAspect,
     * nativeFrameSize and the resolution in stopRecordingMode read these, and only positive sizes
     * are ever stored.
     */
    private var remoteVideoWidth = 0
    private var remoteVideoHeight = 0

    /**
     * 远端视频帧的分辨率（宽, 高）；尚未收到帧时为 null。
     */
    fun nativeFrameSize(): Pair<Int, Int>? =
        if (remoteVideoWidth > 0 && remoteVideoHeight > 0) {
            remoteVideoWidth to remoteVideoHeight
        } else {
            null
        }

    /**
     * SDK screenshot hook, registered in setSDKListener and also handed to RecordingOverlay as the
     * original callback. It hops to the UI thread and launches in lifecycleScope on
     * Dispatchers.IO. The save therefore runs off the main thread and is tied to this activity's
     * lifecycle.
     */
    val defaultScreenShotCallback: ScreenShotCallBack =
        object : ScreenShotCallBack {
            override fun onScreenShot(bitmap: Bitmap) {
                Log.d(TAG, "onScreenShot: bitmap=$bitmap")
                ThreadUtils.runOnUiThread {
                    lifecycleScope.launch(Dispatchers.IO) {
                        saveScreenShot(this@CvmGalnoLixActivity, bitmap)
                    }
                }
            }
        }

    /**
     * Null until the first networkQualityRtt callback; after that, the latest value passed to the
     * switch panel.
     */
    private var lastNetworkRtt: Int? = null
    /**
     * Idle time before the cloud phone is recycled; the default is 5 minutes. initRenderView
     * reloads it from StreamIdlePolicy just before each connect, and it becomes the
     * autoRecycleTime config value.
     */
    private var streamIdleSeconds = 5 * 60
    /**
     * Token returned by IBallHolder.set in setView and passed back to IBallHolder.clear in
     * onDestroy.
     */
    private var iBallToken: String? = null
    /**
     * Set in onServiceInit: 2 or 1 for the two recognised ingestType strings, 0 for any other
     * value or a missing key.
     */
    private var ingestType: Int? = null

    private val mFloatBallClickListener by lazy {
        CvmGalnoLixActivityFloatBallClickListener(this)
    }

    // plex-admin 注入用信息
    private var plexInjectInstanceCode: String? = null
    private var plexInjectBaseUrl: String? = null
    /**
     * Read by the page-stay tracker. recordStepCount is the event total from stopRecordingMode.
     * recordSaveResult is "saved", "abandoned" or "failed", and "failed" can also be written from
     * the pack thread.
     */
    private var recordStepCount: Int? = null
    private var recordSaveResult: String? = null
    /**
     * streamConnected is true only from onPlaySuccess until the next reconnect, and it gates the
     * switch panel and the nav device switch. playbackReady is set by the first frame or play
     * success and cleared when a connect starts or capture stops. It must be true before local
     * capture can start.
     */
    private var streamConnected = false
    private var playbackReady = false

    /**
     * Only ever writes false: a stored toggle is cleared when its runtime permission is not
     * granted, and nothing here sets one back to true. Example: if the user revoked the camera in
     * system settings, CAMERA_PERMISSION becomes false and the next connect leaves camera capture
     * off.
     */
    private fun refreshPermission() {
        Log.d(TAG, "refreshPermission")
        if (!XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
            VMOSMMKV.permission().putBoolean("MICRO_PHONE", false)
        }
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            VMOSMMKV.permission().putBoolean("CAMERA_PERMISSION", false)
        }
        if (!XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION)) {
            VMOSMMKV.permission().putBoolean("LOCATION_PERMISSION", false)
        }
    }

    /**
     * grantedMic needs both the request and the RECORD_AUDIO permission. When it is false, the
     * engine mic is turned off, and any pending capture start is cancelled if the camera is not
     * wanted either. When it is true and capture already runs, only the mic is switched on.
     * Otherwise a start is attempted, which does nothing until playbackReady.
     */
    fun updateMicrophone(enabled: Boolean) {
        val grantedMic = enabled && XXPermissions.isGranted(this, Permission.RECORD_AUDIO)
        enableMicCapture = grantedMic
        if (!grantedMic) {
            GalnoLixEngine.enableMic(false)
            if (!enableCameraCapture) {
                cancelPendingLocalCapture()
            }
            return
        }
        if (localCaptureStarted) {
            GalnoLixEngine.enableMic(true)
        } else {
            startLocalCaptureIfNeeded()
        }
    }

    /**
     * Order matters: RenderState is built before anything uses it, and the device lookup must
     * succeed before cloudVM, the AI context and the views are set. A missing device gives a toast
     * and an early return with nothing connected. After that, the CheckCVMPermission flow decides
     * the next step through the set-up collector, and its errors go to the set-up error handler.
     */
    override fun setUp(savedInstanceState: Bundle?) {
        Log.d(TAG, "setUp: savedInstanceState=$savedInstanceState")
        AiFloatService.syncInApp(this)
        renderState = RenderState(this)
        val cloudVM = mCVMList.find { it.padCode == intent.getStringExtra("EXTRA_CURR_POD_CODE") } ?: run {
            ToastUtils.showShort("未获得设备ID，请退出刷新再重进")
            return
        }

        /*
         * intro: 1.刷新权限值, 2.检查是否拥有权限
         */
        refreshPermission()
        this.cloudVM = cloudVM
        AiInstanceContext.setCurrent(cloudVM)

        refreshPermission()

        setView()

        setupSystemNavigationInsets()
        initNavigationBarOrientation()
        updateAuthorizedTouchMask()

        renderState.onConnecting(this, this.cloudVM)

        // Starts the connection watchdog at once, so a connection that never reaches playback ends
        // in a timeout dialog.
        lifecycleScope.launch {
            resetTimer(true)
        }

        lifecycleScope.launch {
            CheckCVMPermission
                .checkIfGranted(this@CvmGalnoLixActivity.cloudVM)
                .catch {
                    CvmGalnoLixActivitySetUpErrorHandler(this@CvmGalnoLixActivity)(this, it)
                }.collect(CvmGalnoLixActivitySetUpCollector(this@CvmGalnoLixActivity))
        }
    }

    /**
     * Records the start of a pull with the current device's identifiers. The matching
     * reportStopPullStream calls supply an end reason.
     */
    private fun reportStartPullStream() = streamReportHelper.reportStart(cloudVM?.equipmentId, cloudVM?.padCode, cloudVM?.configCode, cloudVM?.supplierType, 0x02)

    companion object {
        internal const val TAG = "CvmGalnoLixActivity"
        // Companion vars are static, so their values are shared by every instance of this
        // activity; they stay set for later launches in the same process until reassigned.
        /** 退出页面时记录的原因 */
        var EXIT_REASON: String = ""
        // When true, initRenderView waits one second after getting a usable token before
        // connecting. Like EXIT_REASON, it keeps its value across instances.
        var IS_NEED_WAIT = false

        // Intent extra keys. The start helpers and most readers below use the same values as
        // string literals, so renaming a key means changing both places.
        private const val EXTRA_RECORD_SESSION_ID = "record_session_id"
        private const val EXTRA_RECORD_APP_PKG = "record_app_pkg"
        private const val EXTRA_RECORD_APP_NAME = "record_app_name"
        private const val EXTRA_AUTO_RECORD = "auto_record"
        private const val EXTRA_AUTO_RUN_INSTANCE_IDS = "auto_run_instance_ids"
        private const val EXTRA_AUTO_RUN_WORKFLOW_ID = "auto_run_workflow_id"
        private const val EXTRA_AUTO_RUN_WORKFLOW_NAME = "auto_run_workflow_name"
        private const val EXTRA_AUTO_RUN_LOOP = "auto_run_loop"

        // 流断开的错误码。
        private const val ERROR_STREAM_DISCONNECTED = 10005

        // 流断开错误的去重窗口。
        private const val STREAM_DISCONNECT_ERROR_DEDUP_MS = 3000L

        // 两次自动重连之间的最小间隔。
        private const val AUTO_RECONNECT_MIN_INTERVAL_MS: Long = 5 * 60_000L

        // 录制时自动回收前的宽限时长（秒）。
        private const val RECORDING_AUTO_RECYCLE_GRACE_SECONDS = 300

        // Error codes acted on in notifyCloudPhoneError and showErrorDialog.
        // STREAM_ERROR_DIALOG_DEDUP_MS is the 3 s window for duplicate disconnects.
        // STREAM_AUTO_RECONNECT_WINDOW_MS is the minimum 5 min between silent reconnects.
        private const val ARM_CLOUD_ERROR_INVALID_TOKEN = 10002
        private const val ARM_CLOUD_ERROR_STREAM_DISCONNECT = 10005
        private const val STREAM_ERROR_DIALOG_DEDUP_MS = 3000L
        private const val STREAM_AUTO_RECONNECT_WINDOW_MS = 5 * 60 * 1000L

        // Plain entry: only the pod code is set, so neither auto flow starts and isAutoFlowSession
        // is false.
        fun start(context: Context, currPodCode: String) {
            Log.d(TAG, "start: context=$context, currPodCode=$currPodCode")
            val intent = Intent(context, CvmGalnoLixActivity::class.java)
            intent.putExtra("EXTRA_CURR_POD_CODE", currPodCode)
            context.startActivity(intent)
        }

        /**
         * 录制新工作流入口
         */
        fun startWithRecording(
            context: Context,
            currPodCode: String,
            sessionId: String = System.currentTimeMillis().toString(),
            appPkg: String? = null,
            appName: String? = null
        ) {
            // Marks an auto-record session. sessionId defaults to the current time in ms as text.
            // Blank package or app names are left out, so launchRecordTargetApp skips opening an
            // app and FinalizeMeta gets null for both.
            val intent = Intent(context, CvmGalnoLixActivity::class.java)
            intent.putExtra("EXTRA_CURR_POD_CODE", currPodCode)
            intent.putExtra("auto_record", true)
            intent.putExtra("record_session_id", sessionId)
            appPkg?.let { if (it.isNotBlank()) intent.putExtra("record_app_pkg", it) }
            appName?.let { if (it.isNotBlank()) intent.putExtra("record_app_name", it) }
            context.startActivity(intent)
        }

        fun startWithRun(
            context: Context,
            currPodCode: String,
            workflowId: Long,
            workflowName: String,
            instanceIds: List<String>,
            loop: Boolean = false   // false=单次执行，true=循环执行
        ) {
            // Instance ids are stored as a String array and read back with getStringArrayExtra.
            // tryAutoRunWorkflow ignores a workflowId of 0 or less, so such a launch behaves like
            // start.
            val intent = Intent(context, CvmGalnoLixActivity::class.java)
            intent.putExtra("EXTRA_CURR_POD_CODE", currPodCode)
            intent.putExtra("auto_run_workflow_id", workflowId)
            intent.putExtra("auto_run_workflow_name", workflowName)
            intent.putExtra("auto_run_instance_ids", instanceIds.toTypedArray())
            intent.putExtra("auto_run_loop", loop)
            context.startActivity(intent)
        }
    }

    /**
     * Portrait or reverse portrait shows the portrait bar and hides the landscape one; other
     * orientations swap them, and the saved nav-bar-hide setting can hide the visible one too. The
     * device switch is recomputed from streamConnected and the auto-flow check alone. The final
     * call re-fits the renderer and does nothing before a frame size is known.
     */
    fun initNavigationBarOrientation() {
        Log.d(TAG, "initNavigationBarOrientation: mOrientation=$mOrientation")
        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            mBinding.portraitNavigation.visibleOrGone(!VMOSMMKV.Default.isNavBarHide)
            mBinding.landNavigation.gone()
        } else {
            mBinding.portraitNavigation.gone()
            mBinding.landNavigation.visibleOrGone(!VMOSMMKV.Default.isNavBarHide)
        }
        mBinding.navView.onClickCallback = onNavClickCallback
        mBinding.navViewLand.onClickCallback = onNavClickCallback
        val enableDeviceSwitch = streamConnected && !isAutoFlowSession()
        mBinding.navView.setDeviceSwitchEnabled(enableDeviceSwitch)
        mBinding.navViewLand.setDeviceSwitchEnabled(enableDeviceSwitch)
        updateRendererAspect(remoteVideoWidth, remoteVideoHeight)
    }

    /**
     * Pads the root by the navigation-bar insets, reapplying padding only when it differs. A
     * renderer re-fit is posted afterwards because the space left for the video has changed. The
     * insets are returned unconsumed, so children still receive them, and requestApplyInsets
     * triggers the first pass.
     */
    private fun setupSystemNavigationInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.root) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            if (view.paddingLeft != bars.left || view.paddingTop != bars.top ||
                view.paddingRight != bars.right || view.paddingBottom != bars.bottom
            ) {
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                view.post { updateRendererAspect(remoteVideoWidth, remoteVideoHeight) }
            }
            insets
        }
        ViewCompat.requestApplyInsets(mBinding.root)
    }

    /**
     * Stores the size, then sizes the renderer on the next layout pass. Outside portrait it
     * stretches both ways (0 means match constraints). In portrait it takes the full width and a
     * height that keeps the video's ratio, capped by the room below the nav bar and centred.
     * Example: 1080x2400 with a 150 px nav bar leaves 2250; a 720x1280 video gives 1080*1280/720 =
     * 1920, which is under the cap. Unchanged params return early.
     */
    private fun updateRendererAspect(videoWidth: Int, videoHeight: Int) {
        if (videoWidth <= 0 || videoHeight <= 0) return
        remoteVideoWidth = videoWidth
        remoteVideoHeight = videoHeight
        mBinding.cvmRenderer.post {
            val lp = mBinding.cvmRenderer.layoutParams as? ConstraintLayout.LayoutParams ?: return@post
            if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                if (lp.width == 0 && lp.height == 0) return@post
                lp.width = 0
                lp.height = 0
                lp.verticalBias = 0.5f
                mBinding.cvmRenderer.layoutParams = lp
                return@post
            }

            val rootWidth = mBinding.root.width
            val rootHeight = mBinding.root.height
            if (rootWidth <= 0 || rootHeight <= 0) return@post
            val availableWidth = rootWidth - mBinding.root.paddingLeft - mBinding.root.paddingRight
            val availableHeight = rootHeight - mBinding.root.paddingTop - mBinding.root.paddingBottom
            if (availableWidth <= 0 || availableHeight <= 0) return@post

            val navHeight = if (mBinding.portraitNavigation.visibility == View.VISIBLE)
                mBinding.portraitNavigation.height else 0
            val contentHeight = (availableHeight - navHeight).coerceAtLeast(0)
            if (contentHeight <= 0) return@post
            val targetHeight = (availableWidth.toFloat() * videoHeight / videoWidth)
                .roundToInt()
                .coerceAtMost(contentHeight)
            if (targetHeight <= 0) return@post

            if (lp.width == 0 && lp.height == targetHeight && lp.verticalBias == 0.5f) {
                return@post
            }
            lp.width = 0
            lp.height = targetHeight
            lp.verticalBias = 0.5f
            mBinding.cvmRenderer.layoutParams = lp
            Log.d(
                TAG,
                "updateRendererAspect: video=${videoWidth}x$videoHeight, container=${availableWidth}x$targetHeight, availableHeight=$contentHeight",
            )
        }
    }

    /**
     * The mask is visible only when the device is authorized. bringToFront puts it above its
     * siblings, including the renderer, each time this runs.
     */
    private fun updateAuthorizedTouchMask() {
        mBinding.vAuthorizedTouchMask.visibleOrGone(cloudVM?.isAuthorized == true)
        mBinding.vAuthorizedTouchMask.bringToFront()
    }

    /**
     * The connecting state is shown for the cloudVM field, while the token request uses cloudVm
     * and falls back to the field. No network, a missing device or a blank padCode each end in an
     * error dialog with no code. Otherwise the token is fetched, with the HTTP retry described
     * below. A usable token leads to connectCloudPhone, and anything else shows an error dialog.
     */
    internal fun initRenderView(
        cloudVm: CloudVM?,
        forceRefresh: Boolean = false,
    ) {
        Log.d(TAG, "initRenderView: cloudVm=$cloudVm")
        updateAuthorizedTouchMask()
        renderState.onConnecting(this@CvmGalnoLixActivity, cloudVM)
        lifecycleScope.launch {
            if (!NetworkAvailabilityChecker.isAvailable()) {
                showErrorDialog(
                    null,
                    "",
                    StringUtils.getString(
                        R.string.no_network_connected,
                    ),
                )
                return@launch
            }

            val vm = cloudVm ?: cloudVM
            val padCode = vm?.padCode?.takeIf(String::isNotBlank)
            if (vm == null || padCode == null) {
                showErrorDialog(null, "", armRecoveryFailureMessage(400, null))
                return@launch
            }

            // equipmentId is sent only when positive and is null otherwise. forceRefresh is passed
            // through and defaults to false.
            val stsTokenReq =
                StsTokenReq(
                    vm.supplierType,
                    listOf(padCode),
                    vm.equipmentId.takeIf { it > 0L },
                    forceRefresh,
                )
            val stsTokenResponse =
                ArmRecoveryTokenFetcher.fetch({ requestElfStsToken(stsTokenReq) })
            // Only a successful reply without a usable token is retried over plain HTTP
            val shouldFallbackToHttp =
                stsTokenResponse.isOk() &&
                    (stsTokenResponse.data as? ElfStsTokenResponse)?.isUsable() != true

            val result =
                if (shouldFallbackToHttp) {
                    httpCall2(false) {
                        getElfStsTokenWithFlag(stsTokenReq)
                    }
                } else {
                    stsTokenResponse
                }
            // Connecting needs both an ok result and a usable token. The idle seconds are reloaded
            // here, so a changed policy applies from the next connect.
            if (result.isOk() && (result.data as? ElfStsTokenResponse)?.isUsable() == true) {
                if (IS_NEED_WAIT) delay(1000)
                streamIdleSeconds = StreamIdlePolicy.loadSeconds()
                connectCloudPhone(result.data as ElfStsTokenResponse)
            } else {
                // An ok result with an unusable token gets a fixed message; a failed result gets a
                // message built from its code and msg.
                showErrorDialog(
                    null,
                    "",
                    if (result.isOk()) "云机连接凭证无效或已过期，请重试" else armRecoveryFailureMessage(result.code, result.msg),
                )
            }
        }
    }

    /**
     * Sets the window modes and marks the current device as selected in the cached list. It
     * registers a BallElfImpl with IBallHolder whose callbacks dismiss the float-ball popup,
     * re-run initNavigationBarOrientation, toggle the local keyboard and route mic toggles to
     * updateMicrophone. The returned token is kept for clearing in onDestroy.
     */
    private fun setView() {
        Log.d(TAG, "setView")
        applyRendererWindowFullscreenMode()
        ScreenUtil.setSystemUiFlag(window, true, true, false, true)
        BarUtils.setStatusBarVisibility(this, false)
        mCVMList.forEach { cloudVm -> cloudVm.isSelected = cloudVm.padCode == cloudVM?.padCode }
        renderState.setFloatBallClickListener(mFloatBallClickListener)
        KeyboardUtils.hideSoftInput(this@CvmGalnoLixActivity)
        iBallToken = IBallHolder.set(
            BallElfImpl(
                PodsCache.cloudVMList ?: ArrayList(),
                { floatBallDialog?.dismiss() },
                null,
                { initNavigationBarOrientation() },
                null,
                null,
                { GalnoLixEngine.enableLocalKeyboard(it) },
                { isEnable ->
                    updateMicrophone(
                        isEnable,
                    )
                },
            ),
        )
        setupCloudSwitchPanel()
    }

    /**
     * From API 28 on, lets the window lay out into the short-edge display cutout; below that,
     * nothing changes.
     */
    private fun applyRendererWindowFullscreenMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attrs: WindowManager.LayoutParams = window.attributes
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attrs
        }
    }

    /**
     * Resets orientation to portrait and reconnects the current device through initRenderView.
     * setIntent is not called, so every later read of intent extras still sees the launching
     * intent, not this one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent: intent=$intent")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 重置回到了默认方向
        mOrientation = Configuration.ORIENTATION_PORTRAIT
        ScreenUtil.setSystemUiFlag(this.window, true, true, false, true)
        applyRendererWindowFullscreenMode()
        initRenderView(cloudVM)
    }

    /**
     * Returns a position in the profile list, which connectCloudPhone then uses as an index into
     * elfProfileList. Both lists must therefore be in matching order, and the position must exist
     * in elfProfileList. Example: a saved id matching the first entry returns 0, and an unknown id
     * returns the default 2.
     */
    fun getCurrQuality(): Int {
        Log.d(TAG, "getCurrQuality")
        // Index of the saved stream profile in the profile list; 2 when it is not found
        CommonConstant.byteDanceProfileList.forEachIndexed { index, pair ->
            if (pair.first == VMOSMMKV.Default.byteDanceStreamProfileId) {
                Log.d(TAG, "getCurrQuality: return $index")
                return index
            }
        }
        Log.d(TAG, "getCurrQuality: return default 2")
        return 2
    }

    /** 拉起云机串流，并注册串流与播放回调。 */
    private suspend fun connectCloudPhone(response: ElfStsTokenResponse) {
        // Runs in lifecycleScope after a usable token. It picks the instance code, reports the
        // pull start, resets disconnect dedup and snapshots the permission toggles. It then clears
        // capture state left from any previous stream, builds the config and starts the engine.
        // All further progress arrives through the two listener objects.
        Log.d(TAG, "connectCloudPhone: connection configuration received")
        // The effective code is written back to cloudVM.padCode and used for the config, the
        // inject-mode call and later reports.
        val instanceCode = GalnoLixConnectionIdentity.selectEffectiveInstanceCode(
            response,
            cloudVM?.padCode,
        )
        cloudVM?.padCode = instanceCode

        reportStartPullStream()
        // Clearing the dedup timestamp lets the first disconnect of the new stream through, even
        // within 3 s of the previous one.
        resetStreamDisconnectErrorDedup()

        // Location needs either runtime permission, while vibrator and sensor use only their
        // stored toggles. The mic needs both the runtime permission and the MICRO_PHONE toggle.
        // The camera uses only its stored toggle here; startLocalCaptureIfNeeded checks the
        // runtime permission before capturing.
        val enableLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val enableVibrator = VMOSMMKV.permission().getBoolean("VIBRATOR_PERMISSION", false)
        val enableSensor = VMOSMMKV.permission().getBoolean("SENSOR_PERMISSION", false)
        val enableMicro = (XXPermissions.isGranted(this, Permission.RECORD_AUDIO))
                && VMOSMMKV.permission().getBoolean("MICRO_PHONE", false)
        enableCameraCapture = VMOSMMKV.permission().getBoolean("CAMERA_PERMISSION", false)
        enableMicCapture = enableMicro
        // Drops any capture start left from the previous stream and marks capture and playback as
        // not ready. Capture can then start only once this stream's first frame or play success
        // arrives.
        cancelPendingLocalCapture()
        playbackReady = false
        localCaptureStarted = false
        plexInjectBaseUrl = response.plexBaseUrl
        plexInjectInstanceCode = instanceCode
        plexAdminUsername = response.adminUsername
        plexAdminPassword = response.adminPassword

        val quality = getCurrQuality()

        // Session user id built from the device id and the user id. With no logged-in user, the
        // template prints "null" for the user part.
        val sessionId = ("Android_${DeviceUtils.getUniqueDeviceId()}_${UserManager.getUserInfo()?.userId}")
        val currQualityValue: CommonConstant.ElfVideoDefinition = CommonConstant.elfProfileList[quality]
        val enableLocalInput = VMOSMMKV.Default.isLocalInputEnable

        // The mic is off at start and is turned on later through startCaptureVideoAndAudio once
        // playback is ready. The container passed here is the view that updateRendererAspect
        // resizes.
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
            .enableClipboardLocalPhoneSync(VMOSMMKV.Default.isClipboardToRealPhone)
            .enableClipboardCloudPhoneSync(VMOSMMKV.Default.isClipboardToCVM)
            .enableCamera(
                VMOSMMKV.permission().getBoolean("CAMERA_PERMISSION", false)
            )
            .enableMic(false)
            .streamType(if (VMOSMMKV.Default.podAudioEnable) "both" else "video") // 拉流端的媒体类型
            .videoRenderMode(2)
            .videoRotationMode(0)
            .autoRecycleTime(
                if (isRecordingSession() && streamIdleSeconds > 0) {
                    // Recording sessions get at least 2100; a value of 0 or less is passed
                    // unchanged. Examples: recording with 300 gives 2100, recording with 3000
                    // gives 3000, and not recording with 300 gives 300.
                    maxOf(streamIdleSeconds, 2100)
                } else {
                    streamIdleSeconds
                }
            )
            .streamListener(object : IStreamListener {
                // Called on an SDK thread. EXIT_REASON is set so that a later destroy with no
                // other reason reports a system exit. The size is stored at once. The UI work
                // repeats onPlaySuccess, except that streamConnected and the token-recovery flag
                // are set only there. The one-shot guards keep the auto flows from starting twice
                // when both callbacks fire.
                override fun onFirstRemoteVideoFrame(
                    uid: String,
                    width: Int,
                    height: Int
                ) {
                    EXIT_REASON = "SYSTEM_EXIT"
                    Log.d(TAG, "onFirstRemoteVideoFrame: uid: $uid, width: $width, height: $height")
                    if (width > 0 && height > 0) {
                        remoteVideoWidth = width
                        remoteVideoHeight = height
                    }
                    ThreadUtils.runOnUiThread {
                        updateRendererAspect(width, height)
                        ScreenUtil.setSystemUiFlag(window, true, true, false, true)

                        renderState.onConnected(this@CvmGalnoLixActivity, cloudVM)

                        initNavigationBarOrientation()
                        resetTimer(false)

                        // 非录制会话时粘贴剪贴板
                        if (!isRecordingSession()) {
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
                    // Only state 7 is acted on. It is reported as a stream disconnect, so it goes
                    // through dedup and the auto-reconnect window; the other listed states are
                    // only logged.
                    when (state) {
                        15 -> {
                            Log.d(TAG, "onStreamConnectionStateChanged: disconnect")
                        }

                        7 -> {
                            notifyCloudPhoneError(
                                ARM_CLOUD_ERROR_STREAM_DISCONNECT,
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

                // rotationType is used directly as requestedOrientation and as mOrientation. The
                // portrait checks elsewhere therefore rely on it matching the ActivityInfo
                // orientation constants.
                override fun onScreenRotation(rotationType: Int) {
                    ThreadUtils.runOnUiThread {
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
            // The result is ignored: the engine starts whether or not waitForEngineReady finished
            // within 5 s.
            waitForEngineReady()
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
                        // When recording, the overlay saves and the pull is reported as stopped
                        // without any error dialog. In every other case the code takes the normal
                        // error path.
                        ThreadUtils.runOnUiThread {
                            val overlay = recordingOverlay
                            if (overlay != null && overlay.isRecording()) {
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

                // Runs on an SDK thread. Listeners are registered on the UI thread, and the raw
                // data is attached to crash reports as user data.
                override fun onServiceInit(data: Map<String, Any>?) {
                    Log.d(TAG, "onServiceInit: ${GsonUtils.toJson(data)}")
                    val type = data?.get("ingestType")
                    ingestType = if (type == "ArmRtc") 2 else if (type == "VolcanoRtc") 1 else 0
                    ThreadUtils.runOnUiThread {
                        setSDKListener()
                    }
                    CrashReport.putUserData(this@CvmGalnoLixActivity, "extras", GsonUtils.toJson(data))
                }

                // Marks the stream connected and re-arms expired-token recovery. It calls
                // resetTimer(false), which cancels the running watchdog without starting a new
                // one. The rest matches onFirstRemoteVideoFrame, plus the onboarding check.
                override fun onPlaySuccess(videoStreamProfileId: Int) {
                    Log.d(TAG, "onPlaySuccess: $videoStreamProfileId")
                    // 拉流成功后应用已保存的音频状态
                    applySavedAudioState()
                    Reporter.fire(REvent.ON_EVENT_ENTER_POD(podCode = cloudVM?.padCode, label = "elf", code = 0, supplierType = cloudVM?.supplierType, equipmentId = cloudVM?.equipmentId))
                    Reporter.fire(REvent.ON_EVENT_ENTER_POD(podCode = cloudVM?.padCode, label = "baidu", code = 0, supplierType = cloudVM?.supplierType, equipmentId = cloudVM?.equipmentId))
                    ThreadUtils.runOnUiThread {
                        renderState.onConnected(this@CvmGalnoLixActivity, cloudVM)
                        streamConnected = true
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
                            // Onboarding is tried 800 ms later and skipped if the page is
                            // finishing by then. The nav target is chosen by the orientation at
                            // that moment.
                            mBinding.root.postDelayed({
                                if (isFinishing) return@postDelayed
                                OnboardingManager.tryShowInPadOps(
                                    activity = this@CvmGalnoLixActivity,
                                    floatBall = {
                                        RenderState.getFloatBallScreenPoint()
                                    },
                                    navBar = {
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

                // Keeps the latest RTT for the switch panel and pushes it to the panel, the float
                // ball and the render state's colour.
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

    /**
     * Registers the clipboard-sync, recycle, message-channel and screenshot hooks. It is called
     * from onServiceInit, the first frame and onPlaySuccess, so it can run several times per
     * connection. On recycle, a running recording is saved before the engine stops; otherwise the
     * engine stops and a timeout dialog appears. Each text message from the cloud channel is
     * placed on the local clipboard.
     */
    private fun setSDKListener() {
        Log.d(TAG, "setSDKListener")
        GalnoLixEngine.clipBoardServiceManager?.setBoardSyncClipListener(
            CvmGalnoLixActivitySdkClipboardListener()
        )
        GalnoLixEngine.setAutoRecycleTimeCallback(object : SetAutoRecycleTimeCallback {
            /**
             * @param autoRecycleTime 机器回收时间
             */
            override fun onResult(autoRecycleTime: Int) {
                Log.d(TAG, "setAutoRecycleTimeCallback.onResult: autoRecycleTime=$autoRecycleTime")
                ThreadUtils.runOnUiThread {
                    val overlay = recordingOverlay
                    if (overlay != null && overlay.isRecording()) {
                        // 录制中超时：先保存录制，再停止云机连接
                        overlay.saveDueToDurationRecycle()
                        GalnoLixEngine.stop()
                        reportStopPullStream("录制超时自动保存")
                        return@runOnUiThread
                    }
                    // 未录制时超时：停止连接并提示断开
                    GalnoLixEngine.stop()
                    val msg = resources.getString(R.string.cvm_renderer_disconnect_by_timeout_message)
                    showErrorDialog(null, "", msg)
                    reportStopPullStream("超时")
                }
            }
        })
        GalnoLixEngine.getMessageChannel()?.setMessageListener(object :
            IMessageChannel.IMessageReceiver {
            override fun onReceiveMessage(message: String) {
                Log.d(TAG, "onReceiveMessage: message=$message")
                val clipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("label", message)
                clipboard.setPrimaryClip(clip)
            }
        })

        GalnoLixEngine.setScreenShotCallBack(defaultScreenShotCallback)
    }

    /**
     * Acts only when playback is ready, capture is neither started nor starting, and camera or mic
     * is both wanted and permitted. Example: camera wanted but not permitted, with the mic not
     * wanted, returns without doing anything. The job first switches injection to virtual mode. It
     * then re-checks version, playbackReady and permissions, since any of them can change while
     * that request is running.
     */
    private fun startLocalCaptureIfNeeded() {
        if (!playbackReady) return
        val shouldEnableCamera = enableCameraCapture &&
            XXPermissions.isGranted(this, Permission.CAMERA)
        val shouldEnableMic = enableMicCapture &&
            XXPermissions.isGranted(this, Permission.RECORD_AUDIO)
        if (localCaptureStarted || localCaptureStarting || (!shouldEnableCamera && !shouldEnableMic)) {
            return
        }

        localCaptureStarting = true
        // 版本号用于丢弃被取消或已过期的启动流程
        val captureVersion = ++localCaptureVersion
        localCaptureJob = lifecycleScope.launch {
            try {
                switchInjectModeToVirtualIfPossible()
                ensureActive()
                if (captureVersion != localCaptureVersion || !playbackReady) {
                    return@launch
                }

                val finalEnableCamera = enableCameraCapture &&
                    XXPermissions.isGranted(this@CvmGalnoLixActivity, Permission.CAMERA)
                val finalEnableMic = enableMicCapture &&
                    XXPermissions.isGranted(this@CvmGalnoLixActivity, Permission.RECORD_AUDIO)
                if (!finalEnableCamera && !finalEnableMic) {
                    return@launch
                }

                GalnoLixEngine.startCaptureVideoAndAudio(finalEnableCamera, finalEnableMic)
                localCaptureStarted = true
                Log.d(
                    TAG,
                    "startLocalCaptureIfNeeded: camera=$finalEnableCamera, mic=$finalEnableMic"
                )
            } catch (t: CancellationException) {
                // Cancellation is rethrown so the job ends as cancelled rather than being handled
                // as a capture failure.
                throw t
            } catch (e: AdminApiException) {
                // Admin API failures, and any other failure below, show the same toast and leave
                // localCaptureStarted false.
                Log.e(TAG, "set active_mode=virtual failed: phase=${e.phase}, status=${e.httpStatus}, detail=${e.detail}", e)
                ToastUtils.showShort("音视频采集初始化失败")
            } catch (t: Throwable) {
                Log.e(TAG, "startLocalCaptureIfNeeded failed: ${t.message}", t)
                ToastUtils.showShort("音视频采集初始化失败")
            } finally {
                // Only the job for the current version clears the flag, so a cancelled older job
                // cannot clear it while a newer start is pending.
                if (captureVersion == localCaptureVersion) {
                    localCaptureStarting = false
                }
            }
        }
    }

    /**
     * Bumping the version invalidates a job that is already past its suspension point, even if
     * cancel comes too late to stop it. Clearing starting lets a fresh start be attempted.
     */
    private fun cancelPendingLocalCapture() {
        localCaptureVersion += 1
        localCaptureJob?.cancel()
        localCaptureJob = null
        localCaptureStarting = false
    }

    /**
     * All four values must be non-blank; the skip log prints only whether each one is present.
     * Exceptions from setInjectMode propagate to startLocalCaptureIfNeeded, where an
     * AdminApiException is logged with its phase and status.
     */
    private suspend fun switchInjectModeToVirtualIfPossible() {
        val baseUrl = plexInjectBaseUrl?.takeIf { it.isNotBlank() }
        val instanceCode = plexInjectInstanceCode?.takeIf { it.isNotBlank() }
        val username = plexAdminUsername?.takeIf { it.isNotBlank() }
        val password = plexAdminPassword?.takeIf { it.isNotBlank() }
        if (baseUrl == null || instanceCode == null || username == null || password == null) {
            Log.w(
                TAG,
                "skip set active_mode=virtual: missing admin credentials or instanceCode. " +
                    "baseUrl=${!baseUrl.isNullOrBlank()}, instanceCode=${!instanceCode.isNullOrBlank()}, " +
                    "username=${!username.isNullOrBlank()}, password=${!password.isNullOrBlank()}"
            )
            return
        }

        InjectModeApi(AdminCredentials(baseUrl, username, password))
            .setInjectMode(instanceCode, InjectMode.Virtual)
        Log.d(TAG, "set active_mode=virtual success: instanceCode=$instanceCode")
    }

    /**
     * Clears playbackReady so no new start is attempted and cancels any pending start. It then
     * always asks the engine to stop video and then audio, even if capture never started. The
     * finally block still stops audio if stopping video throws.
     */
    private fun stopLocalCaptureIfStarted() {
        playbackReady = false
        cancelPendingLocalCapture()
        localCaptureStarted = false
        Log.d(TAG, "stopLocalCaptureIfStarted")
        try {
            GalnoLixEngine.stopCaptureVideo()
        } finally {
            GalnoLixEngine.stopCaptureAudio()
        }
    }

    /**
     * Looks the device up again on each resume; if it has gone from the list, a confirm dialog
     * finishes the page with EXIT_REASON NO_CLOUD_VM_DATA. Otherwise permissions are refreshed,
     * the mic is re-synced, the engine resumed and audio reapplied. Clipboard text is sent after
     * 200 ms, and a pending error dialog is tried after layout.
     */
    override fun onResume() {
        super.onResume()

        Log.d(TAG, "onResume")
        AiFloatService.syncInApp(this)
        Log.d(TAG, "onResume  7 ,14 , 16  ,10  , 15, 3")
        ScreenUtil.setSystemUiFlag(
            window,
            true,
            true,
            false,
            true,
        )
        applyRendererWindowFullscreenMode()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val currentPos = intent.getStringExtra("EXTRA_CURR_POD_CODE")
        val cloudVM = mCVMList.find { it.padCode == currentPos }
        if (cloudVM == null) {
            DialogPacks.showConfirm(
                this,
                content = "请退出刷新再重新进入",
                options = { val popup: ConfirmPopup = this
                    popup.binding.dialogConfirm.click {
                        EXIT_REASON = "NO_CLOUD_VM_DATA"
                        finish()
                    }
                },
            )
            return
        } else {
            this.cloudVM = cloudVM
        }
        updateAuthorizedTouchMask()

        refreshPermission()
        // Example: mic capture was on and the user revoked RECORD_AUDIO while away.
        // hasMicPermission is then false and updateMicrophone turns the mic off. When the two
        // values already agree, nothing is called.
        val hasMicPermission = XXPermissions.isGranted(this, Permission.RECORD_AUDIO) && VMOSMMKV.permission().getBoolean("MICRO_PHONE", false)
        if (enableMicCapture != hasMicPermission) {
            updateMicrophone(hasMicPermission)
        }

        GalnoLixEngine.resume()
        applySavedAudioState()
        // 仅录制会话才记录页面停留
        if (isAutoRecordSession()) {
            recordStayTracker.onEnter()
        }
        mBinding.root.postDelayed({ sendClipboardTextToCloudInputIfNeeded() }, 200)
        mBinding.root.post { showPendingErrorDialogIfReady() }
    }

    private fun applySavedAudioState() {
        GalnoLixEngine.muteAudio(!VMOSMMKV.Default.podAudioEnable)
    }

    /**
     * showPendingErrorDialogIfReady requires window focus, so gaining focus is the other moment a
     * deferred dialog can appear.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            showPendingErrorDialogIfReady()
        }
    }

    /**
     * True for an auto-record launch or while an overlay is recording. It suppresses clipboard
     * pasting and syncing and raises the recycle time.
     */
    private fun isRecordingSession(): Boolean {
        val autoRecordFromIntent = intent?.getBooleanExtra("auto_record", false) ?: false
        return autoRecordFromIntent || recordingOverlay?.isRecording() == true
    }

    /**
     * True when auto_record is set or auto_run_workflow_id is positive; while it is true, device
     * switching is refused.
     */
    private fun isAutoFlowSession(): Boolean =
        intent?.getBooleanExtra("auto_record", false) == true ||
            (intent?.getLongExtra("auto_run_workflow_id", 0L) ?: 0L) > 0L

    /**
     * 把 Android 系统剪贴板文本同步到云端输入框。
     *
     * 本地输入开关关闭、录制会话或剪贴板为空时直接跳过。
     */
    private fun sendClipboardTextToCloudInputIfNeeded() {
        val enable = VMOSMMKV.Default.isLocalInputEnable
        Log.d(TAG, "sendClipboardTextToCloudInputIfNeeded: isLocalInputEnable=$enable")
        if (!enable) return

        if (isRecordingSession()) {
            Log.d(TAG, "录制会话，跳过剪贴板自动同步")
            return
        }

        // Blank text, an empty clip or a read failure all end here without sending anything.
        val text = getPrimaryClipboardText()?.takeIf { it.isNotBlank() } ?: return

        Log.d(TAG, "sendClipboardTextToCloudInputIfNeeded: textLength=${text.length}")

        sendInputTextWithRecording(text)
    }

    /**
     * 把文本发到云端输入框；录制中先交给录制浮层记录这次输入。
     */
    fun sendInputTextWithRecording(text: String) {
        recordingOverlay?.onTextInput(text)
        GalnoLixEngine.sendInputText(text)
    }

    /** 读 `ClipboardManager.getPrimaryClip()` 的第 0 条文本，失败返回 null。 */
    private fun getPrimaryClipboardText(): String? {
        // Reads only the first clip item. Plain text is preferred, and coerceToText covers items
        // that carry a URI or an intent. Any exception from the clipboard service is logged and
        // treated as no text.
        return try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return null
            val clip = cm.primaryClip ?: return null
            if (clip.itemCount <= 0) return null
            val item = clip.getItemAt(0) ?: return null
            item.text?.toString() ?: item.coerceToText(this)?.toString()
        } catch (e: Throwable) {
            Log.w(TAG, "getPrimaryClipboardText failed: ${e.message}")
            null
        }
    }

    private fun isPodParamOk(): Boolean {
        Log.d(TAG, "isPodParamOk: cloudVM=$cloudVM")
        if (cloudVM == null) {
            ToastUtils.showShort("未获得设备ID，请退出刷新再重进")
            return false
        }
        return true
    }

    /**
     * A visible error dialog is dismissed but kept pending, so onResume or regained focus can show
     * it again. The engine is paused and popups are dismissed.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        deferVisibleErrorDialog()
        mBinding.cloudSwitchPanel.hide(false)
        AiFloatService.dismissInApp(this)
        GalnoLixEngine.pause()
        floatBallDialog?.dismiss()
        recordStayTracker.onPause()
    }

    /**
     * An open switch panel is closed first. Otherwise a second press within 2000 ms of the first
     * exits, and a first press only stores the time and shows a toast. Example: presses at 10000
     * and 11500 ms exit; presses at 10000 and 12500 ms restart the wait. On exit, the event is
     * posted before finishing.
     */
    override fun onBackPressed() {
        // 面板展开时先收起，不触发退出
        if (mBinding.cloudSwitchPanel.isOpen) {
            mBinding.cloudSwitchPanel.hide()
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (now - mLastOnBackPressedTimeMillis < 2000L) {
            // 两次返回间隔足够短 → 退出
            EXIT_REASON = "ON_BACK_CLICK"
            GlobalEventBus.getInstance().getPublisher().post(EventMessage("createCvmSuccess"))
            super.onBackPressed()
            Log.d(TAG, "onBackPressed: exit")
            finish()
        } else {
            mLastOnBackPressedTimeMillis = now
            lifecycleScope.launch {
                com.luck.picture.lib.utils.ToastUtils.showToast(
                    this@CvmGalnoLixActivity,
                    resources.getString(
                        R.string.cvm_renderer_press_again_then_exit
                    )
                )
            }
        }
    }

    /**
     * The render state is updated only while attached and active. A showing error dialog is closed
     * and shown again for the new layout. Nav bars and the AI ball are redone after the next
     * layout pass.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged: newConfig=$newConfig")
        mBinding.cloudSwitchPanel.updateOrientation(newConfig.orientation)
        if (isAttachedToWindow() && isActivityActive()) {
            renderState.onConfigurationsChanged(this, newConfig)
        }
        relayoutErrorDialogAfterConfigurationChanged()
        recordingOverlay?.onConfigurationChanged()
        mBinding.root.post {
            initNavigationBarOrientation()
            AiFloatService.repositionInAppBall(this)
        }
    }

    /** 配置变化后先关闭正在显示的错误弹窗，再择机重新显示。 */
    private fun relayoutErrorDialogAfterConfigurationChanged() {
        // Only a dialog that is currently showing is moved to pending. Since errorDialog still
        // refers to it, the identity check in showPendingErrorDialogIfReady lets it show again.
        val currentDialog = errorDialog?.takeIf { it.isShowing } ?: return
        currentDialog.dismiss()
        pendingErrorDialog = currentDialog
        window.decorView.post {
            showPendingErrorDialogIfReady()
        }
    }

    /**
     * Used on pause. Unlike the configuration path it posts nothing, leaving onResume or regained
     * focus to show the dialog.
     */
    private fun deferVisibleErrorDialog() {
        val currentDialog = errorDialog?.takeIf { it.isShowing } ?: return
        currentDialog.dismiss()
        pendingErrorDialog = currentDialog
    }

    /**
     * Three outcomes. A pending dialog that is no longer errorDialog, or a dead activity, is
     * dropped. A page that is not resumed or not focused keeps it pending for onResume or
     * onWindowFocusChanged. Otherwise it is shown on the next frame after every condition is
     * checked again, since state can change before the post runs. Pending is cleared before
     * showing, so a second post cannot show it twice.
     */
    private fun showPendingErrorDialogIfReady() {
        val dialog = pendingErrorDialog ?:return

        if (
            errorDialog !== dialog ||
                !ActivityUtils.isActivityAlive(this)
        ) {
            pendingErrorDialog = null
            return
        }

        if (
            !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                !window.decorView.hasWindowFocus()
        ) {
            return
        }

        window.decorView.post {
            if (
                errorDialog !== dialog ||
                    pendingErrorDialog !== dialog ||
                    !ActivityUtils.isActivityAlive(this) ||
                    !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                    !window.decorView.hasWindowFocus()
            ) {
                return@post
            }

            pendingErrorDialog = null
            dialog.showDialog()
        }
    }

    private fun resetStreamDisconnectErrorDedup() {
        synchronized(this) {
            lastStreamDisconnectErrorAtMs = 0L
        }
    }

    /**
     * The window is measured from the last error that was let through, because skipped errors do
     * not update the time. Example: an error at 10000 ms passes; 11500 is skipped (1500 < 3000);
     * 13500 passes (3500) and becomes the new base.
     */
    private fun shouldSkipStreamDisconnectError(): Boolean {
        synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastStreamDisconnectErrorAtMs < STREAM_ERROR_DIALOG_DEDUP_MS) {
                return true
            }
            lastStreamDisconnectErrorAtMs = now
            return false
        }
    }

    /**
     * Can be called from SDK threads. The cases are checked in order: an expired-token error
     * reconnects silently once, and a duplicate disconnect is dropped. A disconnect outside the 5
     * min window reconnects silently. Anything else shows the error dialog and reports the pull as
     * stopped.
     */
    private fun notifyCloudPhoneError(code: Int, msg: String) {
        // The message must contain both "token" and "expired", in any case. compareAndSet lets
        // only the first such error in a playback session reconnect.
        if (
            code == ARM_CLOUD_ERROR_INVALID_TOKEN &&
            msg.contains(other = "token", ignoreCase = true) &&
            msg.contains(other = "expired", ignoreCase = true) &&
            tokenExpiryRecoveryUsed.compareAndSet(false, true)
        ) {
            ThreadUtils.runOnUiThread {
                resetTimer(true)
                reconnect()
            }
            return
        }
        if (code == ARM_CLOUD_ERROR_STREAM_DISCONNECT && shouldSkipStreamDisconnectError()) {
            Log.d(TAG, "notifyCloudPhoneError skipped duplicate stream disconnect: $code, $msg")
            return
        }
        if (
            code == ARM_CLOUD_ERROR_STREAM_DISCONNECT &&
                shouldAutoReconnectOnStreamDisconnect()
        ) {
            Log.i(TAG, "notifyCloudPhoneError: silent auto-reconnect on stream disconnect: $msg")
            Reporter.fire(
                REvent.ON_STREAM_AUTO_RECONNECT(
                    podCode = cloudVM?.padCode,
                    code = code,
                    supplierType = cloudVM?.supplierType,
                    equipmentId = cloudVM?.equipmentId,
                )
            )
            ThreadUtils.runOnUiThread {
                resetTimer(true)
                reconnect()
            }
            reportStopPullStream(endReason = "断连-自动重连")
            return
        }
        ThreadUtils.runOnUiThread {
            showErrorDialog(code, msg = msg)
        }
        reportStopPullStream("断连")
    }

    /**
     * Returns true at most once per 5 min window and starts a new window each time it does.
     * Example: a reconnect at 600000 ms blocks silent reconnects until after 900000 ms, so a
     * disconnect at 700000 gets the dialog instead.
     */
    private fun shouldAutoReconnectOnStreamDisconnect(): Boolean {
        synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastAutoReconnectAtMs > STREAM_AUTO_RECONNECT_WINDOW_MS) {
                lastAutoReconnectAtMs = now
                return true
            }
            return false
        }
    }

    /**
     * displayMsg is used only for reports and appends the code directly to the text. With blank
     * mapped text, msg "boom" and code 10005 it is "boom10005"; a null code appends "null". The
     * dialog text prefers the mapped text, then a stream-failure string for that code, then msg,
     * then a default string. cloudPhoneErrorDialogMessage then adds the prefix and the code.
     */
    fun showErrorDialog(code: Int?, prefix: String = "", msg: String) {
        Log.d(TAG, "showErrorDialog: code=$code, prefix=$prefix, msg=$msg")
        val mapped = ElfPhoneErrorCode.getReadableMessage(code)
        val displayMsg = "$mapped ${msg.takeIf { it.isNotBlank() } ?: ""}$code".trim()
        val formattedMsg = mapped.ifBlank {
            when (code) {
                ARM_CLOUD_ERROR_STREAM_DISCONNECT ->
                    getString(R.string.stream_connection_failed)
                else -> msg.ifBlank { getString(R.string.connection_error_default) }
            }
        }.let { cloudPhoneErrorDialogMessage(prefix, it, code) }
        Reporter.fire(
            REvent.ON_EVENT_ENTER_POD_ERR(
                podCode = cloudVM?.padCode,
                label = "elf",
                code = code,
                errmsg = displayMsg,
                supplierType = cloudVM?.supplierType,
                equipmentId = cloudVM?.equipmentId
            )
        )
        // On the UI thread, the watchdog is stopped and any previous error dialog is dismissed and
        // replaced. The new dialog cannot be cancelled, so the user must choose exit or reconnect.
        // Exit reports, posts the event and finishes; reconnect reports and calls reconnect.
        // Display goes through the pending path, so a paused or unfocused page shows it later.
        ThreadUtils.runOnUiThread {
            floatBallDialog?.dismiss()
            renderState.onConnectFailed(this)
            resetTimer(false)
            errorDialog?.dismiss()
            val dialog = MessageAlertDialog(this)
            errorDialog = dialog
            dialog.setMessage(formattedMsg)?.setDialogTitle(R.string.kind_tips)
                ?.setCancelClickListener(
                    R.string.commons_exit
                ) { dialog, _ ->
                    Reporter.fire(
                        REvent.ON_CLICK_STREAM_ERR_EXIT(
                            podCode = cloudVM?.padCode,
                            code = code,
                            errmsg = displayMsg,
                            supplierType = cloudVM?.supplierType,
                            equipmentId = cloudVM?.equipmentId
                        )
                    )
                    dialog.dismissDialog()
                    GlobalEventBus.getInstance().publisher.post(
                        EventMessage("createCvmSuccess")
                    )
                    EXIT_REASON = "ON_ERROR_EXIT"
                    finish()
                }?.setConfirmClickListener(
                    R.string.commons_reconnect
                ) { dialog, _ ->
                    Reporter.fire(
                        REvent.ON_CLICK_STREAM_ERR_RECONNECT(
                            podCode = cloudVM?.padCode,
                            code = code,
                            errmsg = displayMsg,
                            supplierType = cloudVM?.supplierType,
                            equipmentId = cloudVM?.equipmentId
                        )
                    )
                    dialog.dismissDialog()
                    reconnect()
                }?.setDialogCancelable(false)
            pendingErrorDialog = dialog
            showPendingErrorDialogIfReady()
        }
    }

    /**
     * Stops local capture and clears streamConnected before refreshing the nav bars, so the device
     * switch is disabled while reconnecting.
     */
    fun reconnect() {
        Log.d(TAG, "reconnect")
        val window = window
        ScreenUtil.setSystemUiFlag(window, true, true, false, true)

        stopLocalCaptureIfStarted()

        // 标记流已断开
        streamConnected = false

        initNavigationBarOrientation()

        // The engine is stopped first. The countdown and the new stream start only when the
        // permission flow emits, and an error shows a dialog without starting them.
        GalnoLixEngine.stop()
        lifecycleScope.launch {
            CheckCVMPermission.checkIfGranted(cloudVM)
                .catch { e ->
                    showErrorDialog(null, "", e.message ?: "")
                }
                .collect {
                    resetTimer(true)
                    CvmGalnoLixActivityReconnectCollector(this@CvmGalnoLixActivity).emit(it)
                }

        }
    }

    /**
     * Cancels any previous watchdog and builds a new CountDownWorker with 20. With immediateStart
     * false the new one never starts, which turns the watchdog off until the next
     * resetTimer(true).
     */
    private fun resetTimer(immediateStart : Boolean) {

        Log.d(TAG, "resetTimer: immediateStart=$immediateStart"); Exception().printStackTrace()
        ThreadUtils.runOnUiThread {
            connectDownTimer?.cancel()
            connectDownTimer = CountDownWorker(this, 20,
                autoStart = false,
                onFinish = {
                    // 4：已在播放
                    if (GalnoLixEngine.getStatus() != 4) {
                        val msg = resources.getString(R.string.reconnect_overtime)
                        showErrorDialog(null, "", msg)
                    }
                })
            if (immediateStart) {
                connectDownTimer!!.start()
            }
        }
    }

    /**
     * Runs at most once per page and only for auto_record launches. Before recording, the device
     * is checked against the list from AiDeviceCache with requireOnline = true. A failed lookup, a
     * device that is not found, or one that is not selectable ends the page with a toast. Only
     * after that does recording start and the target app open.
     */
    private fun tryAutoStartRecording() {
        if (autoRecordTriggered) return
        val intent = intent ?: return
        if (!intent.getBooleanExtra("auto_record", false)) return
        autoRecordTriggered = true
        val recordSessionId = intent.getStringExtra("record_session_id") ?: "rec-${android.os.SystemClock.elapsedRealtime()}"

        // 录制前先校验云机状态
        lifecycleScope.launch {
            val podCode = this@CvmGalnoLixActivity.intent?.getStringExtra("EXTRA_CURR_POD_CODE")
            val vmForCheck = runCatching {
                AiDeviceCache.getDevices(true)
                    .flatMap { it.userPads }
                    .firstOrNull { it.padCode == podCode }
            }.getOrElse { ex ->
                Log.w(TAG, "tryAutoStartRecording: 校验云机状态失败: ${ex.message}")
                Toast.makeText(this@CvmGalnoLixActivity, "无法校验云机状态，请稍后重试", Toast.LENGTH_SHORT).show()
                finish(); return@launch
            }
            // 非「可用」状态不自动录制
            val eligibility = vmForCheck?.workshopDeviceEligibility(requireOnline = true)
            if (eligibility == null || !eligibility.selectable) {
                Toast.makeText(
                    this@CvmGalnoLixActivity,
                    eligibility?.reason ?: "该云机已失效或异常，无法录制",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
                return@launch
            }

            Log.i(TAG, "tryAutoStartRecording: auto-starting recording, sessionId=$recordSessionId")
            startRecordingMode(recordSessionId)
            launchRecordTargetApp()
        }
    }

    /**
     * 读 intent extra record_app_pkg，在云机上打开目标 App。
     */
    private fun launchRecordTargetApp() {
        // Needs a non-blank record_app_pkg. The pad code comes from the intent, else from cloudVM,
        // and the app name falls back to the package. The fully qualified call targets the
        // package-level function, not this member with the same name. Its failures are caught by
        // runCatching and only logged.
        val intent = intent ?: return
        val pkg = intent.getStringExtra("record_app_pkg")?.takeIf { it.isNotBlank() } ?: return
        val padCode = intent.getStringExtra("EXTRA_CURR_POD_CODE")
            ?.takeIf { it.isNotBlank() } ?: cloudVM?.padCode
        if (padCode.isNullOrBlank()) {
            Log.w(TAG, "launchRecordTargetApp: 无 padCode，跳过自动打开 $pkg")
            return
        }
        val appName = intent.getStringExtra("record_app_name")?.takeIf { it.isNotBlank() } ?: pkg
        Log.i(TAG, "launchRecordTargetApp: pad=$padCode pkg=$pkg")
        lifecycleScope.launch {
            val result = runCatching { cn.elnonia.app.activity.launchRecordTargetApp(appName, padCode, pkg) }
            Log.i(TAG, "launchRecordTargetApp: open $appName result=$result")
        }
    }

    /**
     * Runs at most once per page and only when auto_run_workflow_id is positive. It copies the
     * workflow name, instance ids and loop flag from the intent and resets loop state. It then
     * hides the float ball and shows the status bar before the first round.
     */
    private fun tryAutoRunWorkflow() {
        if (autoRunTriggered) return
        val intent = intent ?: return
        val id = intent.getLongExtra("auto_run_workflow_id", 0L)
        if (id <= 0L) return
        autoRunTriggered = true
        runWorkflowId = id
        runWorkflowName = intent.getStringExtra("auto_run_workflow_name") ?: ""
        runInstanceIds = intent.getStringArrayExtra("auto_run_instance_ids")?.toList().orEmpty()
        // 循环执行标记
        loopEnabled = intent.getBooleanExtra("auto_run_loop", false)
        loopStopped = false
        loopRound = 0
        Log.i(TAG, "tryAutoRunWorkflow: id=$id name=$runWorkflowName instances=${runInstanceIds.size} loop=$loopEnabled")
        // 自动执行期间隐藏悬浮球
        renderState.setFloatBallHidden(true)
        showTaskRunBar("正在执行「${runWorkflowName.ifBlank { "工作流" }}」…", runWorkflowName)
        runOneRound()
    }

    /**
     * Issues the current workflow to the selected devices once and starts polling its progress.
     *
     * 设备校验：每轮下发前先刷新并校验被选云机仍可用。
     * 若已过期或异常 → 停止执行并提示，不再向过期/异常云机下发任务。
     */
    private fun runOneRound() {
        // Each round returns at once if the loop has been stopped, then bumps the round counter.
        // In a coroutine it checks the login token, validates every chosen device, dispatches the
        // workflow and starts the progress poller. roundTag is empty for single runs and names the
        // round number when looping.
        if (loopStopped) return
        loopRound++
        val roundTag = if (loopEnabled) "循环·第 $loopRound 轮 · " else ""
        lifecycleScope.launch {
            val token = UserManager.getCurrentUserToken()
            if (token.isNullOrBlank()) {
                Toast.makeText(this@CvmGalnoLixActivity, "登录态失效", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // 下发前刷新设备状态，校验被选云机当前是否可用（过期/异常 → 停止，不下发）。
            val deviceMap = runCatching {
                // Pads with blank codes are left out, and the rest are keyed by padCode. If the
                // lookup throws, the loop stops because the devices cannot be confirmed.
                AiDeviceCache.getDevices(true)
                    .flatMap { it.userPads }
                    .filter { !it.padCode.isNullOrBlank() }
                    .associateBy { it.padCode!! }
            }.getOrElse { e ->
                loopStopped = true
                Log.w(TAG, "runOneRound: 校验云机状态失败: ${e.message}")
                updateTaskRunBar("${roundTag}无法校验云机状态，请稍后重试")
                hideTaskRunBarDelayed()
                return@launch
            }
            // A chosen id is stale when it is missing from the map or not selectable with
            // requireOnline = false. Any stale id stops the loop, and the reason shown is the
            // first one the eligibility check provides.
            val stale = runInstanceIds.filter { id ->
                val device = deviceMap[id]
                device == null || !device.workshopDeviceEligibility(requireOnline = false).selectable
            }
            if (stale.isNotEmpty()) {
                loopStopped = true
                val reason = stale.firstNotNullOfOrNull { id ->
                    deviceMap[id]?.workshopDeviceEligibility(requireOnline = false)?.reason
                } ?: "设备已失效或异常"
                updateTaskRunBar("${roundTag}未下发：$reason")
                Toast.makeText(
                    this@CvmGalnoLixActivity,
                    "所选云机已过期或异常，执行已停止",
                    Toast.LENGTH_SHORT
                ).show()
                hideTaskRunBarDelayed()
                return@launch
            }
            try {
                val result = AiChatClient.runTask(
                    bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
                    token = token,
                    workflowId = runWorkflowId,
                    instanceIds = runInstanceIds
                )
                // No task ids means nothing ran. The first skip reason, or a default, is shown and
                // no poller starts, so a looping run also ends here. The dispatch toast appears
                // only in round 1 and mentions skipped devices when there are any.
                val taskIds = result.resolvedTaskIds
                val skipped = result.skipped
                val skippedCount = skipped?.size ?: 0
                if (taskIds.isEmpty()) {
                    val firstReason = skipped?.firstOrNull()?.message
                    val msg = WorkshopBusinessErrorText.message(firstReason, "当前没有可执行云机，请稍后重试")
                    updateTaskRunBar("${roundTag}未下发：$msg")
                    hideTaskRunBarDelayed()
                    return@launch
                }
                val skippedHint = if (skippedCount > 0) {
                    "，跳过 $skippedCount 台"
                } else {
                    ""
                }
                if (loopRound == 1) {
                    Toast.makeText(
                        this@CvmGalnoLixActivity,
                        "已下发「$runWorkflowName」，${taskIds.size} 个实例$skippedHint",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                startWorkflowProgressPoller(taskIds, runWorkflowName, roundTag)
            } catch (e: Throwable) {
                Log.e(TAG, "runOneRound failed", e)
                updateTaskRunBar(WorkshopBusinessErrorText.withPrefix("${roundTag}下发失败", e))
                hideTaskRunBarDelayed()
            }
        }
    }

    /**
     * Shuts down the previous poller and records these task ids for stop and tracking. Events
     * become status-bar text; once the loop is stopped, non-terminal events only show a stopping
     * label. A terminal event either schedules the next round 1.5 s later, when looping and not
     * stopped, or finalises the bar. Example: a StepResult with no name, stepIdx 3, currentStep 2
     * and totalSteps 5 reads 步骤3 (2/5).
     */
    private fun startWorkflowProgressPoller(
        taskIds: List<Long>,
        taskName: String,
        roundTag: String = ""
    ) {
        autoRunPoller?.shutdown()
        val poller = TaskProgressPoller()
        autoRunPoller = poller
        runningTaskIds = taskIds
        showTaskRunBar("$roundTag$taskName · 已下发，等待执行...", taskName)
        poller.start(
            taskIds = taskIds,
            onEvent = { ev ->
                // 已停止循环时：展示停止状态，不再拉起下一轮。
                if (loopStopped && !ev.isTerminal) {
                    updateTaskRunBar("$roundTag$taskName · 正在停止...")
                } else {
                    val label = when (ev) {
                        is TaskProgressEvent.TaskRunning -> "$roundTag$taskName · 执行中"
                        is TaskProgressEvent.StepResult -> {
                            val nameStr = ev.stepName ?: "步骤${ev.stepIdx}"
                            val progress = if ((ev.totalSteps ?: 0) > 0 && ev.currentStep != null) {
                                " (${ev.currentStep}/${ev.totalSteps})"
                            } else ""
                            "$roundTag$taskName · $nameStr$progress"
                        }
                        is TaskProgressEvent.TaskFinal -> {
                            // 循环已停止时云端 status 可能是 partial/aborted，
                            // 不能按失败展示；停止时统一展示「已停止」。
                            val suffix = if (loopStopped) {
                                "已停止"
                            } else {
                                // The final status is matched case-insensitively. A reason is
                                // appended only when the loop is not stopped, the status is
                                // failed, partial or aborted, and the reason is non-blank;
                                // cancelled never gets one.
                                when (ev.finalStatus.lowercase()) {
                                    "success" -> "执行完成 ✓"
                                    "partial" -> "部分完成"
                                    "failed" -> "执行失败 ✗"
                                    "aborted", "cancelled" -> "已停止"
                                    else -> ev.finalStatus
                                }
                            }
                            Log.i(TAG, "TaskFinal status=${ev.finalStatus} reason=${ev.reason} steps=${ev.successfulSteps}/${ev.totalSteps}")
                            val reasonPart =
                                if (!loopStopped && ev.finalStatus.lowercase() in setOf("failed", "partial", "aborted") &&
                                    !ev.reason.isNullOrBlank()
                                ) {
                                    "：${WorkshopBusinessErrorText.message(ev.reason, "执行异常，请稍后重试")}"
                                } else {
                                    ""
                                }
                            "$roundTag$taskName · $suffix$reasonPart"
                        }
                        is TaskProgressEvent.DispatchUnknown -> "$roundTag$taskName · 下发异常"
                    }
                    updateTaskRunBar(label)
                    if (ev.isTerminal) {
                        if (loopEnabled && !loopStopped) {
                            updateTaskRunBar("$roundTag$taskName · 本轮结束，1.5s 后开始下一轮…")
                            // loopStopped is checked again because a stop request can arrive
                            // during the 1.5 s delay.
                            mBinding.root.postDelayed({
                                if (!loopStopped) runOneRound()
                            }, 1500)
                        } else {
                            hideTaskRunBarDelayed()
                        }
                    }
                }
            },
            onError = { _, reason ->
                updateTaskRunBar(
                    "$roundTag$taskName · " + WorkshopBusinessErrorText.withPrefix("进度查询失败", reason)
                )
                hideTaskRunBarDelayed()
            },
            onWaiting = {
                updateTaskRunBar("$roundTag$taskName · 等待执行响应...")
            }
        )
    }

    /**
     * While a run is in progress, both stop and exit ask for confirmation first.
     * hideTaskRunBarDelayed later replaces the exit handler.
     */
    private fun showTaskRunBar(text: String, taskName: String) {
        mBinding.taskRunBar.visibility = View.VISIBLE
        mBinding.tvTaskRunStatus.text = text
        // 执行中可停止。
        mBinding.btnTaskStop.visibility = View.VISIBLE
        mBinding.btnTaskStop.setOnClickListener { confirmStopTask(taskName) }
        mBinding.btnTaskExit.setOnClickListener { confirmExitRun() }
    }

    private fun confirmExitRun() {
        WsConfirmDialog.Builder(this)
            .title("退出执行")
            .message("退出后任务仍在云端继续执行，可在「任务监控」查看进度。确定退出？")
            .danger()
            .positive("退出") {
                trackExecuteQuit()
                finish()
            }
            .negative("取消")
            .show()
    }

    private fun updateTaskRunBar(text: String) {
        if (mBinding.taskRunBar.visibility != View.VISIBLE) {
            mBinding.taskRunBar.visibility = View.VISIBLE
        }
        mBinding.tvTaskRunStatus.text = text
    }

    /**
     * Final state: the bar stays visible with its last text, the stop button is hidden, and exit
     * now finishes at once without confirmation.
     */
    private fun hideTaskRunBarDelayed() {
        // 终态后保留状态条并隐藏"停止"按钮；退出按钮直接关闭页面。
        mBinding.taskRunBar.visibility = View.VISIBLE
        mBinding.btnTaskStop.visibility = View.GONE
        mBinding.btnTaskExit.visibility = View.VISIBLE
        mBinding.btnTaskExit.setOnClickListener { trackExecuteQuit(); finish() }
    }

    /**
     * Reports only the first task id of the latest round, or null before any dispatch.
     */
    private fun trackExecuteQuit() {
        WorkshopTracker.track(
            "execute",
            "execute_quit_click",
            mapOf("task_id" to runningTaskIds.firstOrNull())
        )
    }

    /** 停止事件：弹二次确认对话框 */
    private fun confirmStopTask(taskName: String) {
        WsConfirmDialog.Builder(this)
            .title("停止任务")
            .message("确定停止「$taskName」吗？已执行的步骤不会回退。")
            .danger()
            .positive("停止") { doCancelTasks() }
            .negative("取消")
            .show()
    }

    /** 停止事件：调后端 cancel_task */
    private fun doCancelTasks() {
        // 1) 立刻停轮询
        loopStopped = true

        // Cancels each task id one at a time and counts the successes. Example: 3 ids with 2
        // cancelled shows (2/3) and then waits for the device to confirm. With no token, or when
        // every cancel fails, loopStopped is cleared and the stop button restored so the user can
        // retry.
        val ids = runningTaskIds
        if (ids.isEmpty()) {
            Toast.makeText(this, "当前任务还没有 taskId，无法停止", Toast.LENGTH_SHORT).show()
            return
        }

        WorkshopTracker.track(
            "execute",
            "execute_stop_click",
            mapOf("task_id" to ids.first()),
        )

        // 2) UI：正在停止...
        updateTaskRunBar("正在停止...")
        mBinding.btnTaskStop.isEnabled = false
        mBinding.btnTaskStop.visibility = View.GONE

        lifecycleScope.launch {
            val token = UserManager.getCurrentUserToken()
            if (token.isNullOrBlank()) {
                loopStopped = false
                mBinding.btnTaskStop.isEnabled = true
                mBinding.btnTaskStop.visibility = View.VISIBLE
                Toast.makeText(this@CvmGalnoLixActivity, "登录态失效", Toast.LENGTH_SHORT).show()
                return@launch
            }
            var ok = 0
            for (taskId in ids) {
                try {
                    AiChatClient.cancelTask(AiChatConfig.BIZ_BASE_URL, token, taskId)
                    ok += 1
                } catch (t: Throwable) {
                    Log.w(TAG, "cancelTask $taskId failed: ${t.message}")
                }
            }

            // 3) 停止请求只代表"后端收到了"，不代表云机已经停下，仍需等待云机确认。
            // AiChatClient：cancel 单 taskId 接口。
            if (ok > 0) {
                updateTaskRunBar("停止请求已发送，等待云机确认...")
                Toast.makeText(
                    this@CvmGalnoLixActivity,
                    "停止请求已发送（$ok/${ids.size}）", Toast.LENGTH_SHORT,
                ).show()
            } else {
                loopStopped = false
                mBinding.btnTaskStop.isEnabled = true
                mBinding.btnTaskStop.visibility = View.VISIBLE
                updateTaskRunBar("停止失败，请重试")
                Toast.makeText(this@CvmGalnoLixActivity, "停止失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 按方向给出逻辑分辨率：竖屏（含反向竖屏）为"短边x长边"，其它方向为"长边x短边"；
     * 宽高无效时返回 "unknown"。
     */
    private fun logicalResolution(w: Int, h: Int, orientation: Int): String {
        // Example: w 1280 and h 720 give 720x1280 in portrait and 1280x720 otherwise; any side of
        // 0 or less gives unknown.
        if (w <= 0 || h <= 0) return "unknown"
        val isPortrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        val short = minOf(w, h)
        val long = maxOf(w, h)
        return if (isPortrait) "${short}x${long}" else "${long}x${short}"
    }

    /**
     * 启动录制模式：把 mBinding.cvmRenderer 交给 RecordingOverlay 录制。
     */
    fun startRecordingMode(sessionId: String = "rec-" + SystemClock.elapsedRealtime()) {
        // A second call while recording is ignored. The overlay keeps the default screenshot
        // callback and records from the renderer view. The float ball is hidden and device
        // switching is disabled for the session.
        if (recordingOverlay?.isRecording() == true) {
            Log.w(TAG, "startRecordingMode: already recording, ignoring")
            return
        }
        Log.i(TAG, "startRecordingMode: sessionId=$sessionId")
        val overlay = RecordingOverlay(this)
        // 保存原始截图回调
        overlay.saveOriginalScreenshotCallback(defaultScreenShotCallback)
        overlay.startRecording(sessionId, mBinding.cvmRenderer)
        recordingOverlay = overlay
        renderState.setFloatBallHidden(true)
        // 录制期间禁用设备切换
        mBinding.navView.setDeviceSwitchEnabled(false)
        mBinding.navViewLand.setDeviceSwitchEnabled(false)
    }

    /**
     * 结束录制 → 收集 meta → 后台 pack → 上传。
     */
    fun stopRecordingMode() {
        // Stops the overlay and counts events; zero events start a fresh recording under the same
        // intent session id. Without a WAL path or an upload session id, it stops after a toast.
        // Otherwise it gathers device and finalize meta, lets the overlay review pending text,
        // packs on a background thread and uploads on success. Any exception in the synchronous
        // part ends in a toast.
        try {
            val overlay = recordingOverlay ?: return
            if (!overlay.isRecording()) {
                Log.w(TAG, "stopRecordingMode: not recording, ignoring")
                return
            }
            Log.i(TAG, "stopRecordingMode")
            // The recording is stopped before the zero-step check below, so a zero-step finish
            // starts a fresh recording so the user can keep operating.
            val total = overlay.stopRecording()
            recordStepCount = total
            recordSaveResult = if (total > 0) "saved" else "abandoned"
            Log.i(TAG, "stopRecordingMode: total=$total events")
            // 取 WAL 路径和上传用 sessionId
            val wal = overlay.getWalRootPath()
            val sessionIdFromRec = overlay.getSessionIdForUpload()
            Log.i(TAG, "stopRecordingMode: walRoot=$wal sessionId=$sessionIdFromRec")
            // 0 步：提示先操作云机，如需放弃请点退出录制
            if (total == 0) {
                overlay.destroy()
                recordingOverlay = null
                startRecordingMode(
                    intent?.getStringExtra("record_session_id") ?: ("rec-" + SystemClock.elapsedRealtime())
                )
                ToastUtils.showShort("还没有任何操作，请先操作云机再点完成；如需放弃请点退出录制")
                return
            }
            // This return leaves the stopped overlay in place, so recordingOverlay stays non-null
            // until finish or onDestroy.
            if (wal == null || sessionIdFromRec == null) {
                ToastUtils.showShort("录制完成：共 $total 步事件（无 WAL，跳过打包）")
                return
            }
            ToastUtils.showShort("录制完成：$total 步，正在打包...")
            val recordedDir = File(wal)

            // 组装设备 meta
            val appVersion = try {
                // A null versionName becomes an empty string; any exception while reading package
                // info gives unknown.
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0).versionName ?: ""
            } catch (_: Throwable) { "unknown" }
            // cloud_phone_resolution 优先用视频流宽高；流尺寸未知时回退到 cvmRenderer 的 view 尺寸。
            val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
            // The stream size is preferred. When no frame size is known the renderer's view size
            // is used, and a renderer not yet laid out yields unknown from logicalResolution.
            val (resW, resH, resSrc) = if (remoteVideoWidth > 0 && remoteVideoHeight > 0) {
                Triple(remoteVideoWidth, remoteVideoHeight, "stream")
            } else {
                val vw = mBinding.cvmRenderer.width
                val vh = mBinding.cvmRenderer.height
                Triple(vw, vh, "renderer")
            }
            val resolution = logicalResolution(resW, resH, mOrientation)
            Log.i(
                TAG,
                "stopRecordingMode: cloud_phone_resolution=$resolution " +
                    "(src=$resSrc raw=${resW}x${resH} stream=${remoteVideoWidth}x${remoteVideoHeight} " +
                    "renderer=${mBinding.cvmRenderer.width}x${mBinding.cvmRenderer.height} orientation=$mOrientation)",
            )
            // The same fixed strings go into both DeviceMeta and FinalizeMeta, so the two carry
            // identical version values.
            val ocrEngineVersion = "1.1.5-v2-beta04"
            val deviceMeta = RecordingArchiver.DeviceMeta(
                null,
                apkVersion = appVersion,
                sdkVersion = ocrEngineVersion,
                deviceModel = deviceModel,
                cloudPhoneResolution = resolution,
                ocrEngine = "mlkit-chinese",
                ocrEngineVersion = "16.0.1",
            )

            // 计算录制时长（录制开始 ~ now）
            val recordingStartMs = overlay.recordingStartMs
            // Uses wall-clock time; a start time of 0 or less gives 0.
            val durationMs =
                if (recordingStartMs > 0) System.currentTimeMillis() - recordingStartMs else 0L

            // 判 mode：frames 目录非空 + ocr 目录非空 → triple；只有 ocr → event_ocr；其它 → event_only
            val framesDir = File(recordedDir, "frames")
            val ocrDir = File(recordedDir, "ocr")
            val frameFiles = framesDir.listFiles()
            val ocrFiles = ocrDir.listFiles()
            val hasFrames = frameFiles?.isNotEmpty() == true
            val hasOcr = ocrFiles?.isNotEmpty() == true
            // Example: frames and ocr both non-empty give triple, and only ocr gives event_ocr.
            // Only frames, neither, or directories that cannot be listed give event_only. The
            // frame and OCR counts come from the same listings.
            val syncMode = when {
                hasFrames && hasOcr -> "triple"
                hasOcr && !hasFrames -> "event_ocr"
                else -> "event_only"
            }

            // 客户端打包 finalize meta，传给 startRecordingUpload
            // record_session_id / record_app_pkg / record_app_name 从 Intent 取
            val finalizeMeta = FinalizeMeta(
                recordingDurationMs = durationMs,
                cloudPhoneResolution = deviceMeta.cloudPhoneResolution,
                viewSize = deviceMeta.viewSize,
                deviceModel = deviceModel,
                apkVersion = appVersion,
                sdkVersion = ocrEngineVersion,
                ocrEngine = "mlkit-chinese",
                ocrEngineVersion = "16.0.1",
                recordingSignalKit = syncMode,
                frameCount = frameFiles?.size ?: 0,
                ocrResultCount = ocrFiles?.size ?: 0,
                appPkg = intent?.getStringExtra("record_app_pkg"),
                appName = intent?.getStringExtra("record_app_name"),
                recordSessionId = intent?.getStringExtra("record_session_id"),
                // padCode 优先取 cloudVM，缺失时取 Intent
                padCode = cloudVM?.padCode
                    ?: intent?.getStringExtra("EXTRA_CURR_POD_CODE"),
            )
            // The finish event is tracked before packing, so it is sent even if packing or upload
            // fails later.
            WorkshopTracker.track(
                "record",
                "record_finish",
                mapOf(
                    "record_session_id" to intent?.getStringExtra("record_session_id"),
                    "instance_id" to cloudVM?.equipmentId?.toString(),
                    "app_package" to intent?.getStringExtra("record_app_pkg"),
                    "duration_ms" to durationMs,
                    "step_count" to total,
                ),
            )

            // 先复核待定文字（reviewPendingTextThenContinue），继续后再 pack 写 zip。
            overlay.reviewPendingTextThenContinue(recordedDir) {
                // 后台线程 pack，不阻塞 UI
                Thread({
                    try {
                        // Runs on the RecordingArchiver-pack thread, and the result is handled on
                        // the UI thread. Success starts a separate backup copy and then the
                        // upload. Failure marks the save as failed and shows the error on the
                        // overlay. Size example: 500 bytes shows 500 B, and 20480 shows 20 KB
                        // (integer division).
                        val result = RecordingArchiver.pack(recordedDir, deviceMeta)
                        ThreadUtils.runOnUiThread {
                            result.fold(
                                onSuccess = { packResult ->
                                    val zipFile = packResult.zip
                                    Log.i(TAG, "pack success: ${zipFile.absolutePath} (${zipFile.length()} bytes)")
                                    // Zip 备份到外部目录
                                    backupZipToExternal(zipFile)
                                    // 打包完成后直接开始上传
                                    val length = zipFile.length()
                                    overlay.updateUploadProgress("打包完成（${if (length < 1024L) "$length B" else "${length / 1024} KB"}），开始上传…")
                                    startRecordingUpload(zipFile, sessionIdFromRec, finalizeMeta)
                                },
                                onFailure = { err ->
                                    Log.e(TAG, "pack failed: ${err.message}", err)
                                    recordSaveResult = "failed"
                                    val msg = WorkshopBusinessErrorText.withPrefix(
                                        "打包失败", err,
                                    )
                                    ToastUtils.showShort(msg)
                                    overlay.showErrorState(msg)
                                },
                            )
                        }
                    } catch (t: Throwable) {
                        // recordSaveResult is written from this background thread before the hop
                        // to the UI thread.
                        Log.e(TAG, "pack thread crash: ${t.message}", t)
                        recordSaveResult = "failed"
                        ThreadUtils.runOnUiThread {
                            val msg = WorkshopBusinessErrorText.withPrefix(
                                "打包异常", t,
                            )
                            ToastUtils.showShort(msg)
                            overlay.showErrorState(msg)
                        }
                    }
                }, "RecordingArchiver-pack").start()
            }
        } catch (t: Throwable) {
            // Catches failures in the synchronous part only; failures on the pack thread are
            // handled inside it.
            Log.e(TAG, "stopRecordingMode crash: ${t.message}", t)
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix(
                "录制结束异常", t))
        }
    }

    // 录制中放弃（quit_stage 默认为 recording）
    fun trackRecordQuit(quitStage: String = "recording") {
        // Marks the session abandoned for the stay report and tracks the quit with the stage the
        // caller gives.
        recordSaveResult = "abandoned"
        WorkshopTracker.track(
            "record", "record_quit",
            mapOf(
                "record_session_id" to intent?.getStringExtra("record_session_id"),
                "instance_id" to cloudVM?.equipmentId?.toString(),
                "quit_stage" to quitStage
            )
        )
    }

    /**
     * 录制完成后：把 zip 复制到外部存储备份
     */
    private fun backupZipToExternal(zip: java.io.File) {
        // Copies on its own thread into the recordings folder under the app's external files
        // directory, keeping the same file name and replacing any earlier copy. A null folder or
        // any copy error is only logged, so the upload is never affected.
        Thread({
            try {
                // 外部存储：Android/data/{pkg}/files/recordings/（不需要 runtime 权限）
                val extDir = getExternalFilesDir("recordings") ?: return@Thread
                if (!extDir.exists()) extDir.mkdirs()
                val dest = java.io.File(extDir, zip.name)
                zip.inputStream().use { input ->
                    dest.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                Log.i(TAG, "zip backup saved: ${dest.absolutePath} (${dest.length()} bytes)")
            } catch (e: Throwable) {
                Log.w(TAG, "backupZipToExternal failed: ${e.message}")
            }
        }, "BackupZip").start()
    }

    /**
     * 录制完成后启动分片上传 + 显示进度条
     */
    private fun startRecordingUpload(zip: java.io.File, sessionId: String, finalizeMeta: FinalizeMeta? = null) {
        // Starts the chunked upload with the finalize meta and its signal kit. Progress example:
        // progress 0.456 at chunkIdx 2 of 10 shows 45% and 3/10. On completion the overlay is
        // destroyed, the review page opens for the recording id and this page finishes. A failure
        // there, or when starting the uploader, becomes a toast; an upload failure is shown on the
        // overlay.
        try {

        val uploader = RecordingUploader()
        uploader.start(
            zipFile = zip,
            sessionId = sessionId,
            signalKit = finalizeMeta?.recordingSignalKit,
            meta = finalizeMeta,
            callbacks = object : RecordingUploader.Callbacks {
                override fun onProgress(uploadId: String, chunkIdx: Int, totalChunks: Int, progress: Float) {
                    val pct = (progress * 100).toInt()
                    recordingOverlay?.updateUploadProgress("上传中 $pct%（${chunkIdx + 1}/$totalChunks 片）")
                }
                override fun onAllChunksDone(uploadId: String, recordingId: Long) {
                    Log.i(TAG, "allChunksDone: recording_id=$recordingId")
                    recordingOverlay?.updateUploadProgress("分片传完，正在生成工作流…")
                }
                override fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) {
                    Log.i(TAG, "upload completed: recording_id=$recordingId workflow=$workflowIdAssigned")
                    recordingOverlay?.updateUploadProgress("上传完成，正在打开审核页…")
                    try {
                        recordingOverlay?.destroy()
                        recordingOverlay = null
                        ReviewPageActivity.start(
                            context = this@CvmGalnoLixActivity,
                            recordingId = recordingId,
                            armSession = true
                        )
                        finish()
                    } catch (e: Throwable) {
                        Log.e(TAG, "onCompleted crash: ${e.message}", e)
                        ToastUtils.showShort(
                            WorkshopBusinessErrorText.withPrefix("跳转审核页失败", e)
                        )
                    }
                }
                override fun onFailed(uploadId: String, reason: String) {
                    Log.e(TAG, "upload failed: $reason")
                    recordingOverlay?.showErrorState(reason)
                }
            }
        )
        } catch (e: Throwable) {
            Log.e(TAG, "startRecordingUpload crash: ${e.message}", e)
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix("上传启动失败", e))
        }
    }

    /**
     * Every call to finish, including back-press exit, error exit, run exit and upload completion,
     * stops the loop, shuts down the poller and destroys the overlay before the activity finishes.
     */
    override fun finish() {
        loopStopped = true
        autoRunPoller?.shutdown()
        // finish 前置 destroy overlay
        recordingOverlay?.destroy()
        recordingOverlay = null
        super.finish()
    }

    /**
     * Clears the dialog references and ends the stay timer for auto-record sessions. It shuts down
     * the poller and overlay if they still exist, then reports the exit with the current
     * EXIT_REASON and the pull stop. Finally it clears the float-ball holder by token, stops
     * capture and stops the engine before super.onDestroy.
     */
    override fun onDestroy() {
        // destroy 时清掉 pending dialog 引用，避免泄漏
        pendingErrorDialog = null
        errorDialog?.dismiss()
        errorDialog = null
        // 录制会话离开时结束页面停留计时
        if (isAutoRecordSession()) { recordStayTracker.onLeave() }
        autoRunPoller?.shutdown()
        autoRunPoller = null
        // destroy 时销毁 overlay
        recordingOverlay?.destroy()
        recordingOverlay = null

        Reporter.fire(
            REvent.ON_EVENT_EXIT_POD(
                podCode = cloudVM?.padCode,
                label = "baidu",
                code = 0,
                reason = EXIT_REASON,
                supplierType = cloudVM?.supplierType,
                equipmentId = cloudVM?.equipmentId,
            )
        )
        reportStopPullStream("主动")
        IBallHolder.clear(iBallToken)

        // 兜底：退出时停掉本地录制
        stopLocalCaptureIfStarted()

        // Activity 销毁时清理 Engine 资源
        GalnoLixEngine.stop()
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    /**
     * 上报拉流结束数据
     * @param endReason 结束原因
     */
    private fun reportStopPullStream(endReason: String) {
        streamReportHelper.reportStop(endReason)
    }

    /**
     * Returns false; the root's navigation-bar padding comes from setupSystemNavigationInsets
     * instead.
     */
    override val applySystemBarInsetsToContentRoot: Boolean get() = false
}
