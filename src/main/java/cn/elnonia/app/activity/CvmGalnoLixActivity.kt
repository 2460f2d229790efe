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

class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    private var loopEnabled = false
    private var loopRound = 0
    private var loopStopped = false
    private var runInstanceIds: List<String> = emptyList()
    private var runningTaskIds: List<Long> = emptyList()
    private var runWorkflowName: String = ""
    private var autoRunPoller: TaskProgressPoller? = null
    private var autoRunTriggered = false
    private var autoRecordTriggered = false
    private var plexAdminUsername: String? = null
    private var plexAdminPassword: String? = null
    internal var cloudVM: CloudVM? = null
    /**
     * Falls back to an empty list when PodsCache has no list, so the lookup in setUp finds
     * nothing.
     */
    private var mCVMList: ArrayList<CloudVM> = PodsCache.cloudVMList ?: ArrayList()
    private var mOrientation = 1
    private lateinit var renderState: RenderState
    private var localCaptureJob: Job? = null
    private var localCaptureVersion = 0L
    private var localCaptureStarting = false
    private var localCaptureStarted = false
    private var enableCameraCapture = false
    private var enableMicCapture = false
    private var connectDownTimer: CountDownWorker? = null
    private var errorDialog: MessageAlertDialog? = null
    private var pendingErrorDialog: MessageAlertDialog? = null
    private var lastAutoReconnectAtMs = 0L
    private var lastStreamDisconnectErrorAtMs = 0L
    private var mLastOnBackPressedTimeMillis = 0L

    /**
     * Created on first access, after the activity exists.
     */
    private val onNavClickCallback: NavView.OnClickCallback by lazy {
        createNavClickCallback(this)
    }

    private val streamReportHelper = StreamReportHelper()
    private val tokenExpiryRecoveryUsed = AtomicBoolean(false)

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityCvmGalnoLixBinding {
        Log.d(TAG, "inflateViewBinding: inflater=$inflater")
        return ActivityCvmGalnoLixBinding.inflate(LayoutInflater.from(this))
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch reaches the recording overlay before normal dispatch. The overlay does not
        // change the dispatch result.
        ev?.let { recordingOverlay?.onActivityTouchEvent(it) }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 音量键同步给录制浮层，并发送到云机。
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume keys are mirrored to the recording overlay and sent to the cloud device, but they
        // are not consumed here. super.onKeyDown still decides the returned result.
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

    var recordingOverlay: RecordingOverlay? = null
        private set

    private fun isAutoRecordSession(): Boolean =
        intent?.getBooleanExtra(EXTRA_AUTO_RECORD, false) == true

    internal fun showCloudSwitchPanel() {
        // Switching needs a connected stream and no running auto flow. Otherwise the user gets a
        // toast and the panel stays closed.
        if (!streamConnected) {
            ToastUtils.showShort(cn.elnonia.app.R.string.cvm_switch_wait_for_stream)
            return
        }
        if (isAutoFlowSession()) {
            ToastUtils.showShort(cn.elnonia.app.R.string.cvm_switch_locked_during_flow)
            return
        }
        val currentCloudVm = cloudVM ?: return

        // Prefers the current PodsCache list over the mCVMList snapshot and sets isSelected on
        // each item in place, so only entries whose padCode matches the current device are marked
        // selected.
        val cloudList =
            (PodsCache.cloudVMList ?: mCVMList).onEach { cloudVm ->
                cloudVm.isSelected = cloudVm.padCode == currentCloudVm.padCode
            }

        mBinding.cloudSwitchPanel.show(
            devices = cloudList,
            currentCloudVm = currentCloudVm,
            currentQuality = IBallHolder.instance?.currQuality ?: getCurrQuality(),
            networkRtt = lastNetworkRtt,
        )
    }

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

    val defaultScreenShotCallback: ScreenShotCallBack =
        object : ScreenShotCallBack {
            override fun onScreenShot(bitmap: Bitmap) {
                Log.d(TAG, "onScreenShot: bitmap=$bitmap")
                // The screenshot is handled on Dispatchers.IO inside lifecycleScope, so the work
                // is cancelled along with the activity's lifecycle.
                ThreadUtils.runOnUiThread {
                    lifecycleScope.launch(Dispatchers.IO) {
                        handleScreenShot(this@CvmGalnoLixActivity, bitmap)
                    }
                }
            }
        }

    private var lastNetworkRtt: Int? = null
    /**
     * 5 * 60 = 300 seconds.
     */
    private var streamIdleSeconds = 5 * 60
    private var iBallToken: String? = null
    private var ingestType: Int? = null

    private val mFloatBallClickListener by lazy {
        createFloatBallClickListener(this)
    }

    // plex-admin 注入用信息
    private var plexInjectInstanceCode: String? = null
    private var plexInjectBaseUrl: String? = null
    private var recordStepCount: Int? = null
    private var recordSaveResult: String? = null
    private var streamConnected = false
    private var playbackReady = false

    private fun refreshPermission() {
        Log.d(TAG, "refreshPermission")
        // Stored flags are only cleared when a permission is missing and are never set back to
        // true here.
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

    fun updateMicrophone(enabled: Boolean) {
        // The mic is enabled only when it is requested and RECORD_AUDIO is granted. Turning it off
        // cancels pending local capture only if the camera is not wanted either.
        val grantedMic = enabled && XXPermissions.isGranted(this, Permission.RECORD_AUDIO)
        enableMicCapture = grantedMic
        if (!grantedMic) {
            GalnoLixEngine.enableMic(false)
            if (!enableCameraCapture) {
                cancelPendingLocalCapture()
            }
            return
        }
        // When capture is already running, the mic is toggled directly. Otherwise capture has to
        // be started first.
        if (localCaptureStarted) {
            GalnoLixEngine.enableMic(true)
        } else {
            startLocalCaptureIfNeeded()
        }
    }

    override fun setUp(savedInstanceState: Bundle?) {
        Log.d(TAG, "setUp: savedInstanceState=$savedInstanceState")
        AiFloatService.syncInApp(this)
        renderState = RenderState(this)
        // The device is looked up in mCVMList, which was read from PodsCache when the activity was
        // built. If no padCode matches the extra, setup stops here after renderState has been
        // created, and cloudVM stays null.
        val cloudVM = mCVMList.find { it.padCode == intent.getStringExtra("EXTRA_CURR_POD_CODE") } ?: run {
            ToastUtils.showShort("未获得设备ID，请退出刷新再重进")
            return
        }

        /*
         * intro: 1.刷新权限值, 2.检查是否拥有权限
         */
        refreshPermission()
        this.cloudVM = cloudVM
        // The current instance is registered before the views are set up.
        AiInstanceContext.setCurrent(cloudVM)

        refreshPermission()

        setView()

        setupSystemNavigationInsets()
        initNavigationBarOrientation()
        updateAuthorizedTouchMask()

        renderState.onConnecting(this, this.cloudVM)

        lifecycleScope.launch {
            resetTimer(true)
        }

        lifecycleScope.launch {
            CheckCVMPermission
                .checkIfGranted(this@CvmGalnoLixActivity.cloudVM)
                .catch {
                    onPermissionCheckError(this@CvmGalnoLixActivity, it)
                }.collect {
                    onPermissionChecked(this@CvmGalnoLixActivity, it)
                }
        }
    }

    private fun reportStartPullStream() = streamReportHelper.reportStart(cloudVM?.equipmentId, cloudVM?.padCode, cloudVM?.configCode, cloudVM?.supplierType, 0x02)

    companion object {
        internal const val TAG = "CvmGalnoLixActivity"
        // Companion vars are static, so their values are shared by every instance of this
        // activity.
        private var EXIT_REASON = ""
        private var IS_NEED_WAIT = false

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
    }
}
