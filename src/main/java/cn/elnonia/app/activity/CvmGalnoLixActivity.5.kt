package cn.elnonia.app.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.AiFloatService
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.dialog.ConfirmPopup
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.PageStayTracker
import cn.elnonia.app.workshop.recording.RecordingOverlay
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.belbelio.armcloudsdk.innerapi.IMessageChannel
import com.belbelio.armcloudsdk.innerapi.ScreenShotCallBack
import com.belbelio.armcloudsdk.innerapi.SetAutoRecycleTimeCallback
import com.galnolix.armrtc.v2.admin.AdminApiException
import com.galnolix.armrtc.v2.admin.AdminCredentials
import com.galnolix.armrtc.v2.admin.InjectMode
import com.galnolix.armrtc.v2.admin.InjectModeApi
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.androidktx.core.click
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import pers.pslilysm.sdk_library.util.ScreenUtil

class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    companion object {
        val TAG: String = CvmGalnoLixActivity::class.java.simpleName

        private var EXIT_REASON: String? = null
    }

    private var cloudVM: CloudVM? = null
    private var playbackReady = false
    private var enableCameraCapture = false
    private var enableMicCapture = false
    private var localCaptureStarted = false
    private var localCaptureStarting = false
    private var localCaptureJob: Job? = null
    private var localCaptureVersion = 0L
    private var plexInjectBaseUrl: String? = null
    private var plexInjectInstanceCode: String? = null
    private var plexAdminUsername: String? = null
    private var plexAdminPassword: String? = null
    private var recordingOverlay: RecordingOverlay? = null
    private var mCVMList: ArrayList<CloudVM> = ArrayList()
    private val recordStayTracker: PageStayTracker
    private val defaultScreenShotCallback: ScreenShotCallBack

    private fun setSDKListener() {
        Log.d(TAG, "setSDKListener")
        GalnoLixEngine.clipBoardServiceManager?.setBoardSyncClipListener(
            ClipSyncListener()
        )
        GalnoLixEngine.setAutoRecycleTimeCallback(object : SetAutoRecycleTimeCallback {
            /**
             * @param autoRecycleTime 机器回收时间
             */
            override fun onResult(autoRecycleTime: Int) {
                Log.d(TAG, "setAutoRecycleTimeCallback.onResult: autoRecycleTime=$autoRecycleTime")
                // The overlay and the dialog are UI objects, so the timeout handling runs on the
                // main thread.
                ThreadUtils.runOnUiThread {
                    val overlay = getRecordingOverlay()
                    // While recording, the recording is saved and the method returns early, so no
                    // timeout dialog is shown.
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
                // Each message from the cloud device replaces the local primary clip.
                val clipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("label", message)
                clipboard.setPrimaryClip(clip)
            }
        })

        GalnoLixEngine.setScreenShotCallBack(defaultScreenShotCallback)
    }

    private fun startLocalCaptureIfNeeded() {
        // Capture never starts before playback is ready.
        if (!playbackReady) return
        val shouldEnableCamera = enableCameraCapture &&
            XXPermissions.isGranted(this, Permission.CAMERA)
        val shouldEnableMic = enableMicCapture &&
            XXPermissions.isGranted(this, Permission.RECORD_AUDIO)
        // Stops duplicate starts. Also returns when neither camera nor mic is both enabled and
        // granted.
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
                // The admin call above suspends. Capture may have been stopped or restarted
                // meanwhile, so recheck both the version and playbackReady before touching the
                // engine.
                if (captureVersion != localCaptureVersion || !playbackReady) {
                    return@launch
                }

                // Toggles and permissions are read again because they may have changed during the
                // suspension. Starting the engine with the values from before the launch could
                // open a device that is no longer allowed.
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
                // Rethrown so cancellation is not caught by the Throwable branch below and
                // reported as a failure toast.
                throw t
            } catch (e: AdminApiException) {
                Log.e(TAG, "set active_mode=virtual failed: phase=${e.phase}, status=${e.httpStatus}, detail=${e.detail}", e)
                ToastUtils.showShort("音视频采集初始化失败")
            } catch (t: Throwable) {
                Log.e(TAG, "startLocalCaptureIfNeeded failed: ${t.message}", t)
                ToastUtils.showShort("音视频采集初始化失败")
            } finally {
                // Only the current launch clears the flag. A stale launch finishing late must not
                // reset the flag of a newer one that is still starting.
                if (captureVersion == localCaptureVersion) {
                    localCaptureStarting = false
                }
            }
        }
    }

    private fun cancelPendingLocalCapture() {
        localCaptureVersion += 1
        localCaptureJob?.cancel()
        localCaptureJob = null
        localCaptureStarting = false
    }

    private suspend fun switchInjectModeToVirtualIfPossible() {
        // Blank values count as missing. If any of the four is absent, this returns normally, so
        // capture still proceeds without switching the mode.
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

    private fun stopLocalCaptureIfStarted() {
        // Cleared before cancelling so any launch still running exits at its playbackReady check.
        // cancelPendingLocalCapture also bumps the version.
        playbackReady = false
        cancelPendingLocalCapture()
        localCaptureStarted = false
        Log.d(TAG, "stopLocalCaptureIfStarted")
        // The finally block makes audio stop even if stopping video throws.
        try {
            GalnoLixEngine.stopCaptureVideo()
        } finally {
            GalnoLixEngine.stopCaptureAudio()
        }
    }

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
        // No match is found if the extra is missing or the list is empty. The dialog path then
        // returns before resume, mask and audio setup.
        val cloudVM = mCVMList.find { it.padCode == currentPos }
        if (cloudVM == null) {
            DialogPacks.showConfirm(
                this,
                content = "请退出刷新再重新进入",
                confirm = { popup: ConfirmPopup ->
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
        // The mic counts as enabled only when the system permission and the saved preference,
        // which defaults to false, are both true.
        val hasMicPermission = XXPermissions.isGranted(this, Permission.RECORD_AUDIO) && VMOSMMKV.permission().getBoolean("MICRO_PHONE", false)
        // updateMicrophone is called only when the state actually changes.
        if (enableMicCapture != hasMicPermission) {
            updateMicrophone(hasMicPermission)
        }

        GalnoLixEngine.resume()
        // The saved enable flag is inverted into a mute flag and applied again after every resume.
        applySavedAudioState()
        // 仅录制会话才记录页面停留
        if (isAutoRecordSession()) {
            recordStayTracker.onEnter()
        }
        mBinding.root.postDelayed({ sendClipboardTextToCloudInputIfNeeded() }, 200)
        // The same call is repeated when the window gains focus.
        mBinding.root.post { showPendingErrorDialogIfReady() }
    }

    private fun applySavedAudioState() {
        GalnoLixEngine.muteAudio(!VMOSMMKV.Default.podAudioEnable)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            showPendingErrorDialogIfReady()
        }
    }

    private fun isRecordingSession(): Boolean {
        // A session counts as recording if the activity was launched with auto_record or if the
        // overlay is currently recording.
        val autoRecordFromIntent = intent?.getBooleanExtra("auto_record", false) ?: false
        return autoRecordFromIntent || recordingOverlay?.isRecording() == true
    }
}
