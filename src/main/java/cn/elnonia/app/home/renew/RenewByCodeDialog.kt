/*
 * A bottom popup that checks an activation code and, if it fits, spends it to renew the first
 * device in the list. The first query button copies the typed code into a second input, swaps the
 * first body for the second and fires the second query button. That button fetches the code's
 * goods info, fills the spec and duration fields, and then calls toggleUI to show a match or
 * mismatch state. Only a matching result enables the renew button. clearUI resets this state
 * whenever the second input changes, so a stale result never sits beside edited text.
 */
package cn.elnonia.app.home.renew

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupRenewByCodeBinding
import cn.elnonia.app.mine.UseCodeActivity
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ExchangeActiveCodeRequest
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.galtator.MainApplication
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BasePromptDialog
import com.britenia.baseview.InsetAwareBottomPopupView
import kotlinx.coroutines.launch

class RenewByCodeDialog(
    context: Context,
    val mGoodId: Int?,
    val mConfigId: Int?,
    val devices: List<String>,
    val mGoodName: String?,
) : InsetAwareBottomPopupView(context) {
    companion object {
        val TAG = "RenewByCodeDialog"
    }

    private lateinit var binding: PopupRenewByCodeBinding

    override fun getImplLayoutId(): Int {
        return R.layout.popup_renew_by_code
    }

    override fun onCreate() {
        super.onCreate()
        // binding is lateinit, so every other member depends on this bind having run first.
        binding = PopupRenewByCodeBinding.bind(popupImplView)
        binding.tvQuery1.click {
            binding.queryCode.editText.setText(binding.etCode.inputText)
            binding.clBody1.gone()
            binding.clBody2.visible()
            // Triggering the second query here runs the lookup at once with the copied code,
            // without a second tap.
            binding.tvQuery2.performClick()
            KeyboardUtils.hideSoftInput(hostWindow)
        }
        binding.tvQuery2.click {
            lifecycleScope.launch {
                val response = httpCall2(false) {
                    // The code is read from the second input when the request runs, and only the
                    // first device name is sent; that name is null when devices is empty.
                    val activeCode = binding.queryCode.inputText.toString()
                    val instanceName = devices.firstOrNull()
                    getGoodInfoByActiveCode(activeCode, renewEquipment = instanceName)
                }
                // On failure the error prompt shows the server message and the result area is left
                // as it was.
                if (response.isBad) {
                    BasePromptDialog(context, false)
                        .setPromptIcon(R.mipmap.img_prompt_error)
                        .setMessage(response.msg)
                        .showDialog()
                    return@launch
                }
                val goodInfoByActiveCodeVo = response.data
                binding.tvGood.text = mGoodName
                binding.tvSpec.text = "${response.data?.goodName}-${response.data?.configName}"
                binding.tvDuration.text = goodInfoByActiveCodeVo?.goodShowName
                val equipmentNumber = response.data?.equipmentNumber ?: 0
                // A null count defaults to 0 and falls through. A count of 2 shows the mismatch
                // state, and tapping the result text opens UseCodeActivity with a one-element code
                // list.
                if (equipmentNumber > 1) {
                    // 是多机兑换码，不能续费
                    toggleUI(false)
                    // This must follow toggleUI(false), which would otherwise overwrite the text
                    // with the generic mismatch string.
                    binding.tvCheckResult.text = context.getString(R.string.active_code_more1)
                    binding.tvCheckResult.click {
                        UseCodeActivity.startUseCodeActivity(
                            context,
                            activationCodes = goodInfoByActiveCodeVo?.activeCode?.let {
                                listOf(it)
                            }
                        )
                    }
                    return@launch
                }
                // A null flag counts as renewable; only an explicit false blocks renewal.
                val canRenew = goodInfoByActiveCodeVo?.canRenew != false
                if (!canRenew) {
                    // 不能续费
                    // tvCheckResult中显示
                    toggleUI(false)
                    return@launch
                }
                // 能续费
                toggleUI(true)
                // The handler is re-registered on each passing query and captures that query's
                // result. Renewal therefore uses the last checked code, not whatever is currently
                // typed.
                binding.tvRenew.click(1500) {
                    lifecycleScope.launch {
                        val response = httpCall2 {
                            val rechargeCode = goodInfoByActiveCodeVo?.activeCode
                            val rechargeCodeId = goodInfoByActiveCodeVo?.activeCodeId
                            // This local goodId comes from the code's own info and shadows the
                            // constructor's mGoodId; amount is fixed at 1.
                            val mGoodId = goodInfoByActiveCodeVo?.goodId
                            val instanceName = devices.firstOrNull()
                            val channelName = MainApplication.getChannelName()
                            val request = ExchangeActiveCodeRequest(
                                amount = 1,
                                goodId = mGoodId,
                                activeCode = rechargeCode,
                                activeCodeId = rechargeCodeId,
                                channelName = channelName,
                                instanceName = instanceName,
                            )
                            exchangeActiveCode(request)
                        }
                        // On success the popup closes, a "createCvmSuccess" event is posted and
                        // the main screen opens at index 0. On failure nothing further happens
                        // here.
                        if (response.isOk) {
                            ToastUtils.showShort(R.string.renew_devices_success)
                            dismiss()
                            GlobalEventBus.getInstance().publisher.post(
                                EventMessage("createCvmSuccess")
                            )
                            MainActivity.startMainActivityActivity(context, 0)
                        }
                    }
                }
            }
        }
        binding.queryCode.editText.run {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    clearUI()
                }
            })
        }
    }

    /**
     * Switches the icon, tint, result text and renew button together between the matched and
     * unmatched states.
     */
    private fun toggleUI(enable: Boolean) {
        binding.ivCheckResult.setImageResource(if (enable) R.drawable.selected else R.mipmap.ic_close)
        val stateList = ColorUtils.getColor(
            if (enable) R.color.green_primary else R.color.red_primary
        ).let { ColorStateList.valueOf(it) }
        binding.ivCheckResult.imageTintList = stateList
        binding.ivCheckResult.visible()
        binding.tvCheckResult.visible()
        binding.tvCheckResult.setTextColor(stateList)
        binding.tvCheckResult.text = if (enable)
            StringUtils.getString(R.string.spec_matched) else StringUtils.getString(R.string.sepc_unmatch)
        binding.tvRenew.isEnabled = enable
        binding.tvRenew.text = context.getString(if (enable) R.string.renew_now else R.string.no_renew_condition)
    }

    /**
     * Replacing the click handler with an empty one drops the UseCodeActivity link set for
     * multi-device codes. tvGood is not cleared.
     */
    private fun clearUI() {
        binding.tvSpec.text = ""
        binding.ivCheckResult.gone()
        binding.tvCheckResult.gone()
        binding.tvDuration.text = ""
        binding.tvRenew.isEnabled = false
        binding.tvRenew.text = StringUtils.getString(R.string.no_renew_condition)
        binding.tvCheckResult.click { }
    }
}
