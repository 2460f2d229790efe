/*
 * Shows a bottom sheet that confirms moving one device from its current configuration to a target
 * one, with icons, names and a price quote for the move. When it is created it binds the layout,
 * sets up tap tips for each formula label and loads the quote. The quote, together with the
 * keep-data switch `sb`, decides the layout: a same-price change, an upgrade or a downgrade. The
 * confirm button shows a warning dialog chosen by provider types and the switch. Once confirmed,
 * `doConfirm` sends a positive unpaid amount to the payment screen and submits any other move
 * directly.
 */
package cn.elnonia.app.home.changeconfig

import android.annotation.SuppressLint
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupChangeConfigConfirmBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.dialog.RedBubbleTipPopup
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentListResp
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentResp
import cn.elnonia.app.service.vo.GetUpOrDownPriceInfoReq
import cn.elnonia.app.service.vo.GetUpOrDownPriceInfoResp
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.isVisible
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrInvisible
import com.lxj.xpopup.XPopup
import com.galtator.utils.GlideUtils
import com.britenia.baseview.InsetAwareBottomPopupView
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * `context` must be a `ChangeConfigActivity` for the payment path to work, since `jumpToPay` casts
 * it and does nothing otherwise. `onTaskSuccess` runs only after a direct (unpaid) task is
 * accepted.
 */
@SuppressLint("ViewConstructor")
class ChangeConfigConfirmPopup(
    val context: ComponentActivity,
    val currConfigResp: GetUpOrDownEquipmentResp,
    val targetConfig: GetUpOrDownEquipmentListResp.Wrap.UpOrDownGoodsConfigVo,
    val onTaskSuccess: () -> Unit
) : InsetAwareBottomPopupView(context) {

    override fun getImplLayoutId() = R.layout.popup_change_config_confirm

    /**
     * Assigned in `onCreate`, so reading it before `onCreate` throws; `fetchThenUpdateUI` and
     * `doConfirm` read the switch through it.
     */
    lateinit var binding: PopupChangeConfigConfirmBinding

    override fun onCreate() {
        super.onCreate()
        // Binds to the view inflated from `getImplLayoutId`, so it needs the `super.onCreate()`
        // call above to run first.
        binding = PopupChangeConfigConfirmBinding.bind(popupImplView)
        binding.apply {
            GlideUtils.load(ivFrom, currConfigResp.configIconUrl)
            GlideUtils.load(ivTo, targetConfig.configIconUrl)
            tvFrom.text = currConfigResp.configName
            tvTo.text = targetConfig.configName

            // Each tip bubble is built on every tap and destroyed on dismiss, so no bubble
            // instance is reused; the four listeners differ only in anchor and text.
            tvRemainingTime.click {
                XPopup.Builder(context)
                    .atView(binding.tvRemainingTime)
                    .isDestroyOnDismiss(true)
                    .asCustom(
                        RedBubbleTipPopup(
                            context,
                            "取设备剩余时长的小时数换算成天"
                        )
                    )
                    .show()
            }
            tvUpgradePrice.click {
                XPopup.Builder(context)
                    .atView(binding.tvUpgradePrice)
                    .isDestroyOnDismiss(true)
                    .asCustom(
                        RedBubbleTipPopup(
                            context,
                            "( 升级前设备每天均价 - 升级对象设备每天均价 ) * 剩余时长"
                        )
                    )
                    .show()
            }
            tvDowngradePrice.click {
                XPopup.Builder(context)
                    .atView(binding.tvDowngradePrice)
                    .isDestroyOnDismiss(true)
                    .asCustom(
                        RedBubbleTipPopup(
                            context,
                            "取设备剩余金额 / 设备成本"
                        )
                    ).show()
            }
            tvKeepData.click {
                XPopup.Builder(context)
                    .atView(binding.tvKeepData)
                    .isDestroyOnDismiss(true)
                    .asCustom(
                        RedBubbleTipPopup(
                            context,
                            "可选择是否保留云机数据，部分机型保留数据可能无法进行升级，请按实际情况选择是否保留数据"
                        )
                    ).show()
            }
            // Runs after the tip listeners are set, so the labels respond even while the quote is
            // loading.
            fetchThenUpdateUI()
        }
    }

    /**
     * Sends the current keep-data choice with each request, because the quote depends on it; a
     * request that fails or returns no data leaves the current display unchanged.
     */
    private fun fetchThenUpdateUI() {
        lifecycleScope.launch {
            val resp = httpCall2 {
                getUpOrDownPriceInfo(
                    GetUpOrDownPriceInfoReq(
                        equipmentId = currConfigResp.equipmentId,
                        configId = targetConfig.configId,
                        isSaveData = binding.sb.isChecked
                    )
                )
            }
            val data = resp.data
            if (resp.isOk() && data != null) {
                // A non-blank `errMsg` is shown but the quote is still rendered; the confirm
                // handler later blocks on the same message.
                if (!data.errMsg.isNullOrBlank()) ToastUtils.showLong(data.errMsg)
                binding.tvDay.text =
                    StringUtils.getString(R.string.format_day, data.oldEquipmentTime?.toString())
                binding.tvNewDevicePrice1.text = StringUtils.getString(
                    R.string.per_day,
                    data.oldEquipmentDayAvgPrice?.toString()
                )
                binding.tvNewDevicePrice2.text = StringUtils.getString(
                    R.string.per_day,
                    data.newEquipmentDayAvgPrice?.toString()
                )

                // 保留数据开关
                if (data.globalHoldDataSwitch == true
                    && currConfigResp.serviceProviderType == 1
                    && targetConfig.serviceProviderType == 1
                ) {
                    binding.tvKeepData.visible()
                    binding.sb.visible()
                }

                // Setting the listener again replaces the previous one, so a toggle triggers
                // exactly one refetch and the whole layout is rebuilt for the new choice.
                binding.sb.setOnCheckedChangeListener { _, _ ->
                    fetchThenUpdateUI()
                }
                // 换配
                if (data.oldEquipmentDayAvgPrice == data.newEquipmentDayAvgPrice) {
                    binding.ivBetween.setImageResource(R.mipmap.chang_config)
                    binding.tvDowngradePrice.visible()
                    binding.tvUpgradeInfo.text = "更配信息"
                    binding.tvConfirm.text = "确认更配"
                    binding.tvUpgradePrice2.text =
                        StringUtils.getString(R.string.format_day, data.newEquipmentTime)
                    // Shows the days formula as remaining money over the new daily price, adding
                    // the storage price only when data is kept and a storage price exists. For
                    // example, money 30, new average 3 and storage 1 render "30 / (3 + 1)".
                    binding.tvUpgradeDetails.text = if (binding.sb.isChecked) {
                        if (data.equipmentStoragePrice != null) "${data.oldEquipmentMoney} / (${data.newEquipmentDayAvgPrice} + ${data.equipmentStoragePrice})"
                        else {
                            "${data.oldEquipmentMoney} / ${data.newEquipmentDayAvgPrice}"
                        }
                    } else {
                        "${data.oldEquipmentMoney} / ${data.newEquipmentDayAvgPrice}"
                    }
                    // `visibleOrInvisible` keeps the rule link's space when it is hidden, so the
                    // layout does not shift when the switch changes.
                    binding.tvRule.visibleOrInvisible(binding.sb.isChecked)
                    binding.tvRule.click {
                        XPopup.Builder(context).asCustom(
                            DowngradeInfoPopup(
                                context,
                                data
                            )
                        ).show()
                    }
                }
                // 升级
                else if (data.unPaidPrice != null && data.unPaidPrice > 0) {
                    binding.ivBetween.setImageResource(R.mipmap.change_config_up)
                    binding.tvUpgradePrice.visible()
                    binding.tvConfirm.text = "确认升级"
                    binding.tvUpgradePrice2.text =
                        StringUtils.getString(R.string.format_rmb, data.unPaidPrice?.toString())
                    // Renders the per-day difference times the remaining days. For example, new 5,
                    // old 3 and 6 days give "(5 - 3)*6".
                    binding.tvUpgradeDetails.text =
                        "(${data.newEquipmentDayAvgPrice} - ${data.oldEquipmentDayAvgPrice})*${data.oldEquipmentTime}"
                }
                // 降级
                else {
                    binding.ivBetween.setImageResource(R.mipmap.change_config_down)
                    binding.tvDowngradePrice.visible()
                    binding.tvUpgradeInfo.text = "降级信息"
                    binding.tvConfirm.text = "确认降级"
                    binding.tvUpgradePrice2.text =
                        StringUtils.getString(R.string.format_day, data.newEquipmentTime)
                    binding.tvUpgradeDetails.text = if (binding.sb.isChecked) {
                        if (data.equipmentStoragePrice != null) "${data.oldEquipmentMoney} / (${data.newEquipmentDayAvgPrice} + ${data.equipmentStoragePrice})"
                        else {
                            "${data.oldEquipmentMoney} / ${data.newEquipmentDayAvgPrice}"
                        }
                    } else {
                        "${data.oldEquipmentMoney} / ${data.newEquipmentDayAvgPrice}"
                    }
                    binding.tvRule.visibleOrInvisible(binding.sb.isChecked)
                    binding.tvRule.click {
                        XPopup.Builder(context).asCustom(
                            DowngradeInfoPopup(
                                context,
                                data
                            )
                        ).show()
                    }
                }

                // 确认
                binding.tvConfirm.click {
                    // Blocks confirmation while the quote carries an error message, so no dialog
                    // opens.
                    if (!data.errMsg.isNullOrBlank()) {
                        ToastUtils.showLong(data.errMsg)
                        return@click
                    }
                    // Checks provider type 3 on either side before the switch state, so that case
                    // always gets the no-keep warning even when the keep-data option is visible.
                    if (currConfigResp.serviceProviderType == 3 || targetConfig.serviceProviderType == 3) {
                        DialogPacks.showConfirm(
                            context,
                            content = "本次更换设备将不会保留云机数据，确认是否进行更换？"
                        ) {
                            // The dialog's confirm button acts on the `data` captured from this
                            // quote, so a later refetch needs a new tap on confirm to take effect.
                            binding.dialogConfirm.click {
                                doConfirm(data)
                                dismiss()
                            }
                        }
                    } else if (binding.tvKeepData.isVisible && !binding.sb.isChecked) {
                        DialogPacks.showConfirm(
                            context,
                            content = "本次更换设备将不会保留云机数据，确认是否进行更换？如需保留数据，可关闭此弹窗开启“保留数据”选项！"
                        ) {
                            binding.dialogConfirm.click {
                                doConfirm(data)
                                dismiss()
                            }
                        }
                    } else if (binding.tvKeepData.isVisible && binding.sb.isChecked) {
                        DialogPacks.showConfirm(
                            context,
                            content = "本次更换设备将会保留云机数据，这将会额外承担存储成本，确认是否进行更换？如需不保留数据，可关闭此弹窗关闭“保留数据”选项！"
                        ) {
                            binding.dialogConfirm.click {
                                doConfirm(data)
                                dismiss()
                            }
                        }
                    } else {
                        DialogPacks.showConfirm(
                            context,
                            content = "该操作无法保留数据，确定要执行此操作？"
                        ) {
                            binding.dialogConfirm.click {
                                doConfirm(data)
                                dismiss()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same request shape as the quote, with the switch read again at confirm time. A
     * failed submission shows nothing from here and does not call `onTaskSuccess`.
     */
    private fun doConfirm(data: GetUpOrDownPriceInfoResp) {
        if (data.unPaidPrice != null && data.unPaidPrice > 0) {
            jumpToPay(data)
        } else {
            lifecycleScope.launch {
                val resp = httpCall2 {
                    addUpOrDownTask(
                        GetUpOrDownPriceInfoReq(
                            equipmentId = currConfigResp.equipmentId,
                            configId = targetConfig.configId,
                            isSaveData = binding.sb.isChecked
                        )
                    )
                }
                if (resp.isOk()) {
                    ToastUtils.showLong("申请成功，请稍后刷新查看")
                    onTaskSuccess()
                }
            }
        }
    }

    /**
     * Passes the amount to `BigDecimal` through its string form, which keeps the decimal digits as
     * printed; if the host is not `ChangeConfigActivity` or has no launcher, the call does
     * nothing.
     */
    private fun jumpToPay(data: GetUpOrDownPriceInfoResp) {
        (context as? ChangeConfigActivity)?.payLauncher?.launch(
            ChangeConfigPayActivity.ChangeConfigExtra(
                equipmentId = currConfigResp.equipmentId,
                targetConfigId = targetConfig.configId.toString(),
                binding.sb.isChecked,
                data.unPaidPrice?.let { BigDecimal(it.toString()) }
            )
        )
    }
}
