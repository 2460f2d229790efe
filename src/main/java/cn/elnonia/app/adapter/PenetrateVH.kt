/*
 * Shows a cloud phone's live stream inside a RecyclerView item and keeps it connected only while
 * the item is active. onBindData stores the CloudVM and fits the renderer above the navigation
 * bar. For a streamable phone with supplier type "7", activate fetches a token in the owner's
 * coroutine scope, builds a PhonePlayConfig and starts the shared GalnoLixEngine; deactivate
 * cancels a pending fetch and stops the engine. The loading overlay appears on activate and is
 * hidden on play success, on error or on any early return, and vm and tokenJob carry state from
 * bind through the asynchronous connect.
 */
package cn.elnonia.app.adapter

import android.Manifest
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.constant.CommonConstant
import cn.elnonia.app.databinding.ItemHomeCvmPenetrateBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.GalnoLixConnectionIdentity
import cn.elnonia.app.service.ArmRecoveryTokenFetcher
import cn.elnonia.app.service.NetworkAvailabilityChecker
import cn.elnonia.app.service.armRecoveryFailureMessage
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ElfStsTokenResponse
import cn.elnonia.app.service.vo.StsTokenReq

import com.belbelio.armcloudsdk.GalnoLixEngine
import com.belbelio.armcloudsdk.bean.SystemKeyStrokeEnum
import com.belbelio.armcloudsdk.config.PhonePlayConfig
import com.belbelio.armcloudsdk.def.BackendType
import com.belbelio.armcloudsdk.innerapi.IClipBoardListener
import com.belbelio.armcloudsdk.innerapi.IPlayerListener
import com.belbelio.armcloudsdk.innerapi.IStreamListener
import com.belbelio.armcloudsdk.innerapi.SetAutoRecycleTimeCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.height
import com.lxj.androidktx.core.width
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.gone
import com.galtator.utils.visible

import java.nio.ByteBuffer

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * lifecycleOwner supplies lifecycleScope for the token fetch, so the fetch is also cancelled when
 * that owner is destroyed.
 */
class PenetrateVH(val mBinding: ItemHomeCvmPenetrateBinding,     val lifecycleOwner: LifecycleOwner
): BaseViewHolder(mBinding.root),PenetrateItemLifecycle{
    /**
     * Read again inside the fetch coroutine and updated there with the effective pad code, so a
     * rebind during the fetch changes which phone the request is built for.
     */
    var vm: CloudVM? = null
    /**
     * Holds only the most recent launch from renderGalnoLix; onBindData and deactivate cancel
     * through this reference.
     */
    private var tokenJob: Job? = null
    private val TAG = "PenetrateVH"
    fun onBindData(vm: CloudVM) {
        // A rebind of the same phone keeps its pending connect; another phone cancels it.
        if (this.vm?.equipmentId != vm.equipmentId) tokenJob?.cancel()
        this.vm = vm
        // A recycled holder may still be showing the overlay from its previous phone, so binding
        // always hides it.
        isShowLoading(false)
        // Posted so that the heights below are measured values after layout rather than zero.
        mBinding.rendererContainer.post {
            //缩小rendererContainer（按9:16）， 确保其在导航栏之上完整显示
            if (mBinding.rendererContainer.height  + mBinding.navView.height > mBinding.clItemHomeCvmRoot.height) {
                // Example: root 1600, nav 200 and container 1500 give 1700 > 1600, so height
                // becomes 1400 and width 1400*9/16 = 787 after integer division.
                var targetHeight = mBinding.clItemHomeCvmRoot.height - mBinding.navView.height
                mBinding.rendererContainer.height(targetHeight)
                mBinding.rendererContainer.width(targetHeight*9/16)
            }
        }

        Log.e(TAG,"onBindData: $vm")

    }
    override fun activate() {
        Log.e(TAG,"activate: $vm")
        // A null vm makes both checks fail, so the else branch runs and clears any old renderer
        // view.
        if (vm?.canRenderStream() == true && vm?.supplierType == "7"){
            isShowLoading(true)
            renderGalnoLix()
        }else{
            isShowLoading(false)
            mBinding.rendererContainer.removeAllViews()
        }
    }

    override fun deactivate() {

        Log.e(TAG,"deactivate: $vm")
        // Cancelling first lets the ensureActive check in the fetch coroutine stop a token that
        // arrives later from starting the engine.
        tokenJob?.cancel()
        // Stops the shared GalnoLixEngine, not a per-holder session, so it ends whatever stream
        // the engine is running.
        if (vm?.supplierType == "7"){
            GalnoLixEngine.stop()
        }
    }
    private fun renderGalnoLix() {
        // A null or blank pad code returns before any coroutine is launched, so tokenJob keeps its
        // previous value.
        val padCode = vm?.padCode?.takeIf { it.isNotBlank() } ?: run {
            isShowLoading(false)
            return
        }

        mBinding.rendererContainer.removeAllViews()
        // Buttons are wired before the token arrives and send keys to whatever stream the shared
        // engine is running.
        bindNavigationButtons()

        tokenJob = lifecycleOwner.lifecycleScope.launch {
            if (!NetworkAvailabilityChecker.isAvailable()) {
                isShowLoading(false)
                ToastUtils.showShort(StringUtils.getString(R.string.no_network_connected))
                return@launch
            }

            // vm is captured once here so the request below uses one consistent phone even if a
            // rebind replaces the field later.
            val instance = vm
            val instanceCode = instance?.padCode?.takeIf { it.isNotBlank() }
            if (instance == null || instanceCode == null) {
                isShowLoading(false)
                ToastUtils.showShort(armRecoveryFailureMessage(400, null))
                return@launch
            }

            // equipmentId is sent only when positive; 0 or a negative id is passed as null.
            val request = StsTokenReq(
                instance.supplierType,
                listOf(instanceCode),
                instance.equipmentId.takeIf { it > 0L }
            )
            val response = ArmRecoveryTokenFetcher.fetch({
                httpCall2(false) {
                    getElfStsToken(request)
                }
            })
            val token = response.data
            // A non-ok response, missing data or a blank token all end the same way, with a toast
            // built from the response code and message.
            if (!response.isOk() || token?.token.isNullOrBlank() || token == null) {
                isShowLoading(false)
                ToastUtils.showShort(armRecoveryFailureMessage(response.code, response.msg))
                return@launch
            }

            // Throws CancellationException if deactivate or a bind to another phone cancelled this
            // job during the fetch, so connectGalnoLixVm never runs for a stale item.
            ensureActive()
            connectGalnoLixVm(token)
        }
    }

    private fun bindNavigationButtons() {
        mBinding.flBack.click(0L) {
            GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.BACK)
        }
        mBinding.flHome.click(0L) {
            GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.HOME)
        }
        mBinding.flTask.click(0L) {
            GalnoLixEngine.sendKeyEvent(SystemKeyStrokeEnum.JOB)
        }
    }

    /**
     * Posted to the UI thread because it is also called from coroutine and SDK callbacks.
     */
    private fun isShowLoading(isShowing: Boolean) {
        ThreadUtils.runOnUiThread {
            if (isShowing) {
                mBinding.clLoading.visible()
            } else {
                mBinding.clLoading.gone()
            }
        }
    }
    private fun connectGalnoLixVm(tokenBean: ElfStsTokenResponse){

        Log.d(TAG, "connectGalnoLixVm: $tokenBean")
        // The code chosen from the token and the current pad code is written back to vm and used
        // for both padCode and plexInstanceId in the config.
        val connectionPadCode = GalnoLixConnectionIdentity.selectEffectiveInstanceCode(
            tokenBean,
            vm?.padCode
        )
        vm?.padCode = connectionPadCode
        // Sensor and vibration depend only on stored flags; location needs either location
        // permission; the microphone needs both the runtime permission and the stored flag.
        val enableSensor = VMOSMMKV.permission().getBoolean("SENSOR_PERMISSION", false)
        val enableLocation = PermissionUtils.isGranted(
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) || PermissionUtils.isGranted(
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val enableVibration = VMOSMMKV.permission().getBoolean("VIBRATOR_PERMISSION", false)
        val enableMicro =
            PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO) && VMOSMMKV.permission().getBoolean(
                "MICRO_PHONE",
                false
            )

        // Null plexBaseUrl and token fall back to empty strings, the video profile is fixed to
        // index 2 of elfProfileList, and audio is streamed only when podAudioEnable is set.
        val phonePlayConfig = PhonePlayConfig.Builder()
            .context(ActivityUtils.getTopActivity() as FragmentActivity)
            .backendType(BackendType.PLEX_V2)
            .padCode(connectionPadCode)
            .plexBaseUrl(tokenBean.plexBaseUrl ?: "")
            .plexAccessToken(tokenBean.token ?: "")
            .plexInstanceId(connectionPadCode)
            .plexTokenExpiresAtMs(tokenBean.expiresAtMs)
            .userId("Android_${DeviceUtils.getUniqueDeviceId()}_${UserManager.getUserInfo()?.userId}")
            .clientType("Android")
            .rotation(1)
            .container(mBinding.rendererContainer)
            .videoStreamProfileId(
                CommonConstant.elfProfileList[2].definition,
                CommonConstant.elfProfileList[2].frameRate,
                CommonConstant.elfProfileList[2].bitrate
            )
            .enableGyroscopeSensor(enableSensor)
            .enableVibrator(enableVibration)
            .enableLocationService(enableLocation)
            .enableLocalKeyboard(VMOSMMKV.Default.isLocalInputEnable)
            .enableClipboardLocalPhoneSync(VMOSMMKV.Default.isClipboardToRealPhone)
            .enableClipboardCloudPhoneSync(VMOSMMKV.Default.isClipboardToCVM)
            .enableCamera(VMOSMMKV.permission().getBoolean("CAMERA_PERMISSION", false))
            .enableMic(enableMicro)
            .streamType(if (VMOSMMKV.Default.podAudioEnable) "both" else "video")
            .videoRenderMode(if (VMOSMMKV.Default.podFullScreen) 3 else 2)
            .videoRotationMode(1)
            .autoRecycleTime(300)
            .streamListener(object : IStreamListener {
                override fun onFirstAudioFrame(uid: String) {
                    Log.d(TAG, "onFirstAudioFrame: $uid")
                }

                override fun onFirstRemoteVideoFrame(uid: String, width: Int, height: Int) {
                    Log.d(TAG, "onFirstRemoteVideoFrame: uid=$uid, width=$width, height=$height")
                }

                override fun onRemoteAudio(byteBuffer: ByteBuffer) {
                    Log.d(TAG, "onRemoteAudio")
                }

                override fun onScreenRotation(rotationType: Int) {
                    Log.d(TAG, "onScreenRotation: $rotationType")
                }

                override fun onStreamConnectionStateChanged(
                    streamState: Int,
                    stateReason: Int
                ) {
                    Log.d(TAG, "onStreamConnectionStateChanged: $streamState, $stateReason")
                    ThreadUtils.runOnUiThread {
                        when (streamState) {
                            // Only states 7, 15 and 16 hide the overlay and show the error toast;
                            // every other state is only logged.
                            7, 15, 16 -> {
                                isShowLoading(false)
                                ToastUtils.showShort("媒体流连接错误")
                            }
                        }
                    }
                }

                override fun onStreamPaused() {
                    Log.d(TAG, "onStreamPaused")
                }

                override fun onVideoSizeChanged(
                    uid: String,
                    width: Int,
                    height: Int
                ) {
                    Log.d(TAG, "onVideoSizeChanged: uid=$uid, width=$width, height=$height")
                }

            })
            .build()




        // The holder hands the config to the shared GalnoLixEngine, and results come back through
        // this listener.
        GalnoLixEngine.start(phonePlayConfig, object : IPlayerListener {
            override fun networkQualityRtt(rtt: Int) {
                Log.e(TAG, "networkQualityRtt: $rtt")
            }

            // Any engine error ends the loading state and shows the SDK's message with its code.
            override fun onError(errCode: Int, errMsg: String) {
                Log.e(TAG, "onError: $errCode, $errMsg")
                isShowLoading(false)
                ToastUtils.showShort("$errMsg $errCode")
            }

            override fun onNetworkChanged(rtt: Int) {
                Log.d(TAG, "onNetworkChanged: rtt=$rtt")
            }

            override fun onMultiCloudPhoneJoin(padCode: String) {

            }

            override fun onMultiCloudPhoneLeave(padCode: String) {

            }

            override fun onPlaySuccess(videoStreamProfileId: Int) {
                Log.d(TAG, "onPlaySuccess: $videoStreamProfileId")
                isShowLoading(false)
                // Muting is the inverse of podAudioEnable, matching the streamType chosen in the
                // config.
                GalnoLixEngine.muteAudio(!VMOSMMKV.Default.podAudioEnable)
            }

            override fun onServiceInit(extras: Map<String, Any>?) {
                Log.d(TAG, "onServiceInit: $extras")
                // Clipboard, recycle and accelerometer setup waits for service init rather than
                // running right after start.
                setSDKListener()
            }

            override fun onWarning(warnCode: Int, warnMsg: String) {
                Log.w(TAG, "onWarning: $warnCode, $warnMsg")
            }
        })
    }


    private fun setSDKListener() {
        // If no clipboard manager is available yet, the safe call skips the listener and nothing
        // retries it.
        GalnoLixEngine.getClipBoardServiceManager()
            ?.setBoardSyncClipListener(object : IClipBoardListener {
                override fun onClipBoardMessageReceived(content: String) {
                    // Incoming cloud clipboard text is copied locally and stored in history only
                    // when the setting is on and the text is not blank.
                    if (VMOSMMKV.Default.isClipboardToRealPhone) {
                        if (content.isNotBlank()) {
                            ClipboardUtils.copyText(content)
                            VMOSMMKV.addClipboard(content)
                        }
                    }
                }
            })
        GalnoLixEngine.setAutoRecycleTimeCallback(object : SetAutoRecycleTimeCallback {
            // The engine is stopped on the UI thread whenever this result arrives; the returned
            // value is only logged.
            override fun onResult(autoRecycleTime: Int) {
                Log.e(TAG, "onResult: $autoRecycleTime")
                ThreadUtils.runOnUiThread {

                    GalnoLixEngine.stop()
                }

            }
        })
        // Reuses the same SENSOR_PERMISSION flag that enables the gyroscope in the config.
        GalnoLixEngine.enableAccelerometerSensor(VMOSMMKV.permission().getBoolean("SENSOR_PERMISSION", false))
    }

}
