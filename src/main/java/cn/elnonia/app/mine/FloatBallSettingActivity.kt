/*
 * Screen for the floating-ball settings: each switch saves its flag to VMOSMMKV.Default as it
 * changes, and onResume reads every flag back into the switches and the transparency label, so a
 * level picked on the transparency screen shows on return. The AI floating ball runs only while
 * both AI switches are on and overlay drawing is allowed, and ensureAiFloatBallReady starts or
 * stops AiFloatService to match. Once the service starts, promptDefaultDeviceIfNeeded may open the
 * default-device picker. Two flags limit the permission request and the automatic picker to one
 * each per activity instance.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.AiDefaultDevice
import cn.elnonia.app.aiassistant.AiFloatService
import cn.elnonia.app.databinding.ActivityFloatBallSettingBinding
import cn.elnonia.app.helper.VMOSMMKV
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch

class FloatBallSettingActivity : BaseCompatActivity<ActivityFloatBallSettingBinding>() {
    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.titleText.text = getString(R.string.float_ball_setting)
        mBinding.appbar.iconBackIcon.click {
           finish()
        }
        mBinding.sbFloatBallSwitch.setOnCheckedChangeListener { compoundButton, b ->
                VMOSMMKV.Default.floatBallEnabled = b
        }
        mBinding.sbHideFloatBall.setOnCheckedChangeListener { compoundButton, b ->
          VMOSMMKV.Default.floatBallHide= b
        }
        // The external switch depends on this one, which dims and disables it when off. Turning
        // this on passes false, so no overlay permission request is made from here.
        mBinding.sbAiFloatBallVisibleSwitch.setOnCheckedChangeListener { _, isChecked ->
            VMOSMMKV.Default.aiFloatBallEnabled = isChecked
            updateAiFloatBallControlState(isChecked)
            if (isChecked) {
                ensureAiFloatBallReady(false)
            } else {
                AiFloatService.stop(this)
            }
        }
        // Turning this on passes true, so a missing overlay permission leads to a request.
        mBinding.sbAiFloatBallSwitch.setOnCheckedChangeListener { _, isChecked ->
            VMOSMMKV.Default.aiFloatBallExternalEnabled = isChecked
            if (isChecked) {
                ensureAiFloatBallReady(true)
            } else {
                AiFloatService.stop(this)
            }
        }
        mBinding.clTransparency.click {
            FloatBallTransferSettingActivity.startSelf(this)
        }
        mBinding.clAiDefaultDevice.click {
            promptDefaultDeviceIfNeeded(true)
        }

    }
    override fun onResume() {
        super.onResume()
        hideFloat = VMOSMMKV.Default.floatBallHide
        alphaFloatLevel = VMOSMMKV.Default.floatBallAlphaLevel
        mBinding.sbFloatBallSwitch.setCheckedNoEvent(VMOSMMKV.Default.floatBallEnabled)
        mBinding.sbHideFloatBall.setCheckedNoEvent(VMOSMMKV.Default.floatBallHide)
        mBinding.sbAiFloatBallVisibleSwitch.setCheckedNoEvent(VMOSMMKV.Default.aiFloatBallEnabled)
        mBinding.sbAiFloatBallSwitch.setCheckedNoEvent(VMOSMMKV.Default.aiFloatBallExternalEnabled)
        updateAiFloatBallControlState(VMOSMMKV.Default.aiFloatBallEnabled)
        // The permission is requested on resume only until it has been asked once. If the user
        // returns from the permission screen without granting it, the service stays stopped and no
        // new request is made.
        ensureAiFloatBallReady(!hasPromptedOverlayPermission)
        refreshDefaultDeviceName()
        // The level is the list position saved by FloatBallTransferSettingActivity, so these
        // labels must keep the same order as its options. Any value outside 0 to 4 shows empty
        // text.
        mBinding.tvTransferLevel.text =
            when (alphaFloatLevel) {
                0 -> "不透明"
                1 -> "80%"
                2 -> "60%"
                3 -> "40%"
                4 -> "20%"
                else -> ""
            }


    }

    private fun updateAiFloatBallControlState(enabled: Boolean) {
        mBinding.clAiFloatBallSwitch.alpha = if (enabled) 1f else 0.45f
        mBinding.sbAiFloatBallSwitch.isEnabled = enabled
    }

    private fun ensureAiFloatBallReady(requestPermission: Boolean) {
        // Both the visible and external flags must be on, or the service is stopped even when
        // overlay permission is granted.
        if (!VMOSMMKV.Default.aiFloatBallEnabled || !VMOSMMKV.Default.aiFloatBallExternalEnabled) {
            AiFloatService.stop(this)
            return
        }
        if (AiFloatService.canDrawOverlays(this)) {
            AiFloatService.start(this)
            promptDefaultDeviceIfNeeded(false)
        } else {
            AiFloatService.stop(this)
            if (requestPermission) {
                hasPromptedOverlayPermission = true
                ToastUtils.showShort("请先开启悬浮窗权限")
                AiFloatService.requestOverlayPermission(this)
            }
        }
    }

    private fun refreshDefaultDeviceName() {
        // A blank name shows the placeholder text instead.
        mBinding.tvAiDefaultDeviceName.text = AiDefaultDevice.currentDisplayName.ifBlank { "未选择" }
    }

    // Without force, the device picker is shown at most once and only when no default device is set
    private fun promptDefaultDeviceIfNeeded(force: Boolean) {
        // The lookup and the picker run in lifecycleScope. With force set, as from the
        // default-device row, both checks are skipped and the picker always opens. The callback
        // given to show refreshes the displayed name.
        lifecycleScope.launch {
            val currentVm = AiDefaultDevice.resolveCurrent()
            if (!force && currentVm != null) {
                refreshDefaultDeviceName()
                return@launch
            }
            if (!force && hasAutoPromptedDefaultDevice) {
                refreshDefaultDeviceName()
                return@launch
            }
            // This is set before showing, so a later non-forced call from ensureAiFloatBallReady
            // does not open a second picker.
            hasAutoPromptedDefaultDevice = true
            AiDefaultDevice.show(this@FloatBallSettingActivity, this@FloatBallSettingActivity) {
                refreshDefaultDeviceName()
            }
        }
    }

    private  var hideFloat = false
    private  var alphaFloatLevel = 0
    /**
     * Both flags live only in this instance, so a recreated activity can prompt again.
     */
    private var hasAutoPromptedDefaultDevice = false
    private var hasPromptedOverlayPermission = false


    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityFloatBallSettingBinding.inflate(LayoutInflater.from(this))

    companion object {
        private const val TAG = "FloatBallSettingActivity"
        @JvmStatic
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, FloatBallSettingActivity::class.java))
        }
    }
}
