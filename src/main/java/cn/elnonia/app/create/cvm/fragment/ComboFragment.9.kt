package cn.elnonia.app.create.cvm.fragment

import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.service.vo.GoodTime
import com.blankj.utilcode.util.ThrowableUtils
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.ex.isFirstExecutionPreorder
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.MessageAlertDialog
import java.math.BigDecimal
import kotlinx.coroutines.launch

class ComboFragment : BaseCompatFragment<LayoutComboFragmentBinding>(), IEventMessageReceiver {

    companion object

    internal val mCurrState: CvmStateHolder = CvmStateHolder()
    /**
     * Must be set before either pay path runs, otherwise reading it throws.
     */
    lateinit var mPayType: PayType
    internal var mCount = 0

    private fun doAddPay() {
        lifecycleScope.launch {
            // The coroutine may run after the fragment is detached. requireContext() in the dialog
            // would throw then.
            if (!isAdded) return@launch

            val wrap = mCurrState.currGoodTimeWrap ?: return@launch
            when (wrap) {
                is GoodTimeWrap.Hourly -> {
                    // Hourly total is the unit price times the count, or zero when the good has no
                    // price. For example, a price of 30 with mCount 4 gives 120.
                    val price = (wrap.goodTime.goodPrice?.let { BigDecimal.valueOf(it.toLong()) * BigDecimal.valueOf(mCount.toLong()) }) ?: BigDecimal.ZERO
                    Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_BUY(mCurrState.currConfig?.configName, wrap.goodTime.showContent, mPayType.value.toString(), mCount.toString()))
                    Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_BUY(mCurrState.currConfig?.configName, wrap.goodTime.showContent, mPayType.value.toString(), mCount.toString()))
                    // With no current user info the balance counts as zero, so the recharge prompt
                    // is shown.
                    val balance = UserManager.getCurrentUserInfo()?.accountBalance ?: 0L
                    // Not enough beans: offer to go recharge instead of paying
                    if (balance - price.toInt() < 0) {
                        MessageAlertDialog(requireContext())
                            .setMessage(R.string.v_bean_insufficient)
                            .setDialogTitle(R.string.purchase_prompt)
                            .setConfirmClickListener(R.string.go_recharge) { kt, _ ->
                                MyBeansActivity.startMyBeansActivity(requireContext())
                                kt.dismissDialog()
                            }
                            .showDialog()
                        return@launch
                    }
                    // These ids are checked only after the balance check, so a missing id never
                    // shows the recharge dialog.
                    val currGoodId = mCurrState.currGoodId ?: return@launch
                    val id = wrap.goodTime.id ?: run {
                        Log.w("Utils", "Warning: payHourly id is null.")
                        return@launch
                    }
                    mViewModel.payHourly(mPayManager, price.toInt(), mCount, currGoodId, id, mCurrState.rememberGroupId)
                }
                is GoodTimeWrap.Monthly -> {
                    // Any exception while building the request or starting payment is only logged,
                    // so the purchase ends without feedback.
                    try {
                        val currGoodId = mCurrState.currGoodId ?: return@launch
                        val id = wrap.goodTime.id ?: run {
                            Log.w("ComboFragment", "doPay id is null.")
                            return@launch
                        }
                        val goodName = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex)?.goodName
                        // Remark is "goodName-title", or just the title when no month item name is
                        // available.
                        val remark = if (goodName.isNullOrEmpty().not()) {
                            "$goodName-${wrap.title}"
                        } else {
                            wrap.title
                        }
                        val data = PrepayInfoData(
                            goodId = currGoodId,
                            goodCount = mCount,
                            priceId = id,
                            amount = finalPrice?.multiply(BigDecimal(100))?.setScale(0),
                            operateSource = mPayType.value,
                            couponTemplateId = selectedCoupon?.couponId,
                            couponId = selectedCoupon?.id,
                            couponIds = selectedCoupons.mapNotNull { it.id },
                            groupUuid = mCurrState.rememberGroupId,
                            remark = remark,
                            desc = wrap.goodTime.showContent
                        )
                        Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_BUY(mCurrState.currConfig?.configName, wrap.goodTime.showContent, mPayType.value.toString(), mCount.toString()))
                        mPayManager.getPay(mPayType).doPay(data)
                    } catch (e: Exception) {
                        Log.w("Utils", "Warning: ${"Failed to ${ThrowableUtils.getFullStackTrace(e)}"}")
                    }
                }
                else -> {}
            }
        }
    }

    private fun doPreorderPay() {
        // On the first preorder only the dialog is shown, and no preorder request is sent.
        if (isFirstExecutionPreorder()) {
            showPreorderDialog()
            return
        }
        lifecycleScope.launch {
            val currGoodTimeWrap = mCurrState.currGoodTimeWrap ?: return@launch
            when (currGoodTimeWrap) {
                is GoodTimeWrap.Monthly -> {
                    val currGoodId = mCurrState.currGoodId ?: return@launch
                    val loader: GoodTime = currGoodTimeWrap.goodTime
                    // The `!!` in the amount below relies on this early return.
                    if (loader.goodPrice == null) {
                        Log.w("Utils", "Warning: loader.goodPrice is null.")
                        return@launch
                    }
                    val id = loader.id ?: run {
                        Log.w("ComboFragment", "doPreorderPay id is null.")
                        return@launch
                    }
                    // The amount is the list price times the count only. Selected coupons are not
                    // applied to preorders.
                    val data = CreatePreorderRequest(
                        goodId = currGoodId,
                        goodCount = mCount,
                        priceId = id,
                        amount = loader.goodPrice!! * mCount,
                        operateSource = mPayType.value.toString()
                    )
                    mPayManager.getPay(mPayType).createPreorder(data)
                }
                else -> {}
            }
        }
    }

}
