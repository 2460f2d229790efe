package cn.elnonia.app.activity

import android.content.pm.ActivityInfo
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.activity.ball.BallElfImpl
import cn.elnonia.app.activity.ball.BallPopup
import cn.elnonia.app.activity.ball.IBallHolder
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.helper.StreamIdlePolicy
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.ArmRecoveryTokenFetcher
import cn.elnonia.app.service.NetworkAvailabilityChecker
import cn.elnonia.app.service.armRecoveryFailureMessage
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ElfStsTokenResponse
import cn.elnonia.app.service.vo.StsTokenReq
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.gone
import com.galtator.utils.ex.PodsCache
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import pers.pslilysm.sdk_library.util.ScreenUtil

// This is one section of a larger class that manages a cloud device screen:
// navigation bar layout, window insets, renderer sizing, and the start-up of the
// cloud connection. Members used here but declared in other sections:
//   private val onNavClickCallback: NavView.OnClickCallback
//   private fun setupCloudSwitchPanel()
//   private val mFloatBallClickListener: View.OnClickListener
//   fun updateMicrophone(enabled: Boolean)
//   private fun applyRendererWindowFullscreenMode()
//   private suspend fun connectCloudPhone(response: ElfStsTokenResponse)
//   private fun isAutoFlowSession(): Boolean
//   fun showErrorDialog(code: Int?, prefix: String?, msg: String?)
//   companion object (TAG, IS_NEED_WAIT)
class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {
    private var mOrientation: Int = 0

    private var remoteVideoWidth: Int = 0
    private var remoteVideoHeight: Int = 0
    private var streamIdleSeconds: Int = 0
    private var streamConnected: Boolean = false
    private lateinit var renderState: RenderState

    internal var cloudVM: CloudVM? = null
    internal var floatBallDialog: BallPopup? = null
    private var iBallToken: String? = null
    private val mCVMList: ArrayList<CloudVM> = ArrayList()

    fun initNavigationBarOrientation() {
        Log.d(TAG, "initNavigationBarOrientation: mOrientation=$mOrientation")
        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            mBinding.portraitNavigation.visibleOrGone(!VMOSMMKV.Default.isNavBarHide)
            mBinding.landNavigation.gone()
        } else {
            mBinding.portraitNavigation.gone()
            mBinding.landNavigation.visibleOrGone(!VMOSMMKV.Default.isNavBarHide)
        }
        mBinding.navView.setOnClickCallback(onNavClickCallback)
        mBinding.navViewLand.setOnClickCallback(onNavClickCallback)
        val enableDeviceSwitch = streamConnected && !isAutoFlowSession()
        mBinding.navView.setDeviceSwitchEnabled(enableDeviceSwitch)
        mBinding.navViewLand.setDeviceSwitchEnabled(enableDeviceSwitch)
        updateRendererAspect(remoteVideoWidth, remoteVideoHeight)
    }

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

    private fun updateAuthorizedTouchMask() {
        mBinding.vAuthorizedTouchMask.visibleOrGone(cloudVM?.isAuthorized() == true)
        mBinding.vAuthorizedTouchMask.bringToFront()
    }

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

            val stsTokenReq =
                StsTokenReq(
                    vm.supplierType,
                    listOf(padCode),
                    vm.equipmentId.takeIf { it > 0L },
                    forceRefresh,
                )
            val stsTokenResponse =
                ArmRecoveryTokenFetcher.fetch({ fetchTokenBlock(stsTokenReq) })
            // Only a successful reply without a usable token is retried over plain HTTP
            val shouldFallbackToHttp =
                stsTokenResponse.isOk &&
                    (stsTokenResponse.data as? ElfStsTokenResponse)?.isUsable() != true

            val result =
                if (shouldFallbackToHttp) {
                    httpCall2(false) {
                        httpBlock(stsTokenReq)
                    }
                } else {
                    stsTokenResponse
                }
            if (result.isOk && (result.data as? ElfStsTokenResponse)?.isUsable() == true) {
                if (IS_NEED_WAIT) delay(1000)
                streamIdleSeconds = StreamIdlePolicy.loadSeconds()
                connectCloudPhone(result.data as ElfStsTokenResponse)
            } else {
                showErrorDialog(
                    null,
                    "",
                    if (result.isOk) "云机连接凭证无效或已过期，请重试" else armRecoveryFailureMessage(result.code, result.msg),
                )
            }
        }
    }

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
}
