/*
 * Shows a device's authorization details passed in as extras, lets the user pick a renewal length
 * in days and hours, and submits it as an extension request. setUp fills the form from the extras,
 * then wires up the duration picker, the agreement link, the checkbox and the confirm button. The
 * picker writes selectedDay, selectedHour and selectedDuration, which drive the duration label and
 * whether the confirm button is enabled. confirmRenewal recomputes the length in minutes, checks
 * it against the signing expiry, and calls the server, closing the screen on success.
 */
package cn.elnonia.app.home.authorization

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityAuthorizationRenewalBinding
import cn.elnonia.app.dialog.DayHourChooseDialog
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ExtendAuthorizationRequest
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.britenia.baseview.BaseCompatActivity
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch

class AuthorizationRenewalActivity : BaseCompatActivity<ActivityAuthorizationRenewalBinding>() {

    companion object {
        @JvmStatic
        fun startSelf(context: Context, extras: AuthorizationRenewalExtras) {
            val intent = Intent(context, AuthorizationRenewalActivity::class.java)
            // The extras travel under the "_extra_" key, which the lazy getExtra lookup below
            // reads back.
            intent.putExtra("_extra_", extras)
            context.startActivity(intent)
        }
    }

    /**
     * Extras can be null. Then the form keeps its layout defaults and confirmRenewal does nothing.
     */
    private val extras by lazy {
        getExtra<AuthorizationRenewalExtras?>(this)
    }

    private var selectedDay: Int = 0
    private var selectedHour: Int = 0
    /**
     * This holds the chosen length in milliseconds and is only used to enable the confirm button.
     * It stays null until the user first picks a value.
     */
    private var selectedDuration: Long? = null

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityAuthorizationRenewalBinding {
        return ActivityAuthorizationRenewalBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        initAppBar()
        initFormData()
        initClickListeners()
    }

    private fun initAppBar() {
        mBinding.appbar.iconBackIcon.click {
            finish()
        }
        mBinding.appbar.titleText.text = getString(R.string.renew2)
    }

    private fun initFormData() {
        extras?.let {
            mBinding.tvDeviceName.text = it.deviceName ?: "-"
            mBinding.tvPhone.text = it.authorizedPhone ?: "-"
            mBinding.tvAuthRemain.text = it.authorizedExpirationTimeStr ?: "-"
            mBinding.tvExpire.text = it.signExpirationTimeStr ?: "-"
        }
    }

    private fun initClickListeners() {
        // 续期时长选择（三个区域都可点击）
        mBinding.tvRenewalDurationLabel.click { showDurationPicker() }
        mBinding.tvRenewalDuration.click { showDurationPicker() }
        mBinding.ivArrow.click { showDurationPicker() }

        // 协议链接
        mBinding.tvAgreementLink.click {
            WebViewActivity.startWebViewActivity(
                this@AuthorizationRenewalActivity,
                getString(R.string.grant_device_protocol),
                "https://agreement.example/agreement/index.html?code=DEVICE_AUTHORIZATION"
            )
        }

        // 协议复选框
        mBinding.cbAgreement.setOnCheckedChangeListener { _, _ -> updateConfirmButtonState() }

        // 确认提交
        mBinding.tvConfirm.click { confirmRenewal() }
    }

    /**
     * 显示时长选择弹窗
     */
    private fun showDurationPicker() {
        // Each call builds a fresh dialog. setCurrentDate in onCreated preselects the last choice.
        val dialog = DayHourChooseDialog(this)

        XPopup.Builder(this)
            .setPopupCallback(object : SimpleCallback() {
                override fun onCreated(popupView: BasePopupView?) {
                    super.onCreated(popupView)
                    dialog.setTitle(getString(R.string.renewal_duration))

                    // 设置最大时长限制
                    extras?.let { extras ->
                        val remainingHours = ((extras.signExpirationTimeTamp - System.currentTimeMillis()) / 1000 / 60 / 60).toInt()
                        // Hours until the signing expiry are truncated by integer division, so 90
                        // minutes left gives 1. When nothing or less than an hour remains, no cap
                        // is set and the dialog keeps its own range.
                        if (remainingHours > 0) {
                            dialog.setMaxHour(remainingHours)
                        }
                    }

                    dialog.setCurrentDate(selectedDay, selectedHour)
                    dialog.setOnChooseListener { selectDay, selectHour ->
                        val day = selectDay.toInt()
                        val hour = selectHour.toInt()
                        selectedDay = day
                        selectedHour = hour
                        // For example, 1 day and 3 hours gives (24 + 3) × 3,600,000 = 97,200,000
                        // ms.
                        selectedDuration = (day * 24L + hour) * 60L * 60L * 1000L
                        updateDurationDisplay()
                        updateConfirmButtonState()
                        false
                    }
                }
            })
            .asCustom(dialog)
            .show()
    }

    /**
     * 更新时长显示
     */
    private fun updateDurationDisplay() {
        // Zero parts are left out, so 2 days and 0 hours shows only the day text.
        if (selectedDay == 0 && selectedHour == 0) {
            mBinding.tvRenewalDuration.text = getString(R.string.not_set)
            mBinding.tvRenewalDuration.setTextColor(getColor(R.color.t2_color))
        } else {
            val builder = StringBuilder()
            if (selectedDay > 0) {
                builder.append(getString(R.string.commons_day_format, selectedDay))
            }
            if (selectedHour > 0) {
                builder.append(getString(R.string.commons_hour_format, selectedHour))
            }
            mBinding.tvRenewalDuration.text = builder.toString()
            mBinding.tvRenewalDuration.setTextColor(getColor(R.color.t1_color))
        }
    }

    /**
     * 确认续期
     */
    private fun confirmRenewal() {
        extras?.let { extras ->
            val equipmentId = extras.equipmentId
            // The request length is in minutes. For example, 1 day and 3 hours gives 1,440 + 180 =
            // 1,620.
            val duration = selectedDay * 24 * 60 + selectedHour * 60

            // This check repeats the button's enabled rule, so a zero duration is rejected here as
            // well.
            if (duration <= 0) {
                ToastUtils.showShort(R.string.please_select_renewal_duration)
                return@let
            }

            // The renewal is rejected if the current authorization expiry plus the duration in
            // milliseconds would pass the signing expiry. For example, with 2 hours left on the
            // signing, a 3-hour renewal fails. The dialog's hour cap only counts from the current
            // time, so this check still applies.
            if (this.extras?.let { it.authorizedExpirationTime + duration * 60 * 1000L > it.signExpirationTimeTamp } == true) {
                // 续期后超出签约到期时间
                ToastUtils.showShort(R.string.renewal_duration_exceeds_limit)
                return@let
            }
            // The call runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch {
                val request = ExtendAuthorizationRequest(listOf(equipmentId), duration)
                val response = httpCall2 {
                    extendAuthorizationTime(request)
                }
                // A response that is not OK leaves the screen open with the selection unchanged.
                if (response.isOk()) {
                    ToastUtils.showShort(R.string.renewal_success)
                    finish()
                }
            }
        }
    }

    /**
     * 更新确认按钮状态
     */
    private fun updateConfirmButtonState() {
        // The button is enabled only when a positive duration has been chosen and the agreement
        // box is checked. The picker and the checkbox listener both call this method to refresh
        // the state.
        val durationSelected = selectedDuration?.let { it > 0 } == true
        val agreementChecked = mBinding.cbAgreement.isChecked
        mBinding.tvConfirm.isEnabled = durationSelected && agreementChecked
    }
}
