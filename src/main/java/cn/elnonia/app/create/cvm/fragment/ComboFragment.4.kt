package cn.elnonia.app.create.cvm.fragment

import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import cn.elnonia.app.service.vo.isPauseBuy
import cn.elnonia.app.service.vo.isSellOut
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.enableAll
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ComboFragment : BaseCompatFragment<LayoutComboFragmentBinding>(),
    IEventMessageReceiver {
    private var couponListResp: PaymentPageCouponListResp? = null

    var enablePaymentCoupons = false

    lateinit var mCurrState: CvmStateHolder

    private var mCount = 0

    private var mNonCustomizedJob: Job? = null
    private var mMaxBuyCountJob: Job? = null

    private fun performBuy() {
        if (mCount <= 0) {
            ToastUtils.showLong(R.string.wrong_good_count)
            return
        }
        if (!mBinding.cbAgreement.isChecked) {
            showAgreementConfirmDialog()
            return
        }
        startPaymentProcess()
    }

    private fun startPaymentProcess() {
        mPayManager.verifyStatus {
            val currGoodTimeWrap = mCurrState.currGoodTimeWrap
            // Purchase is paused, so it stops here without a message.
            if (currGoodTimeWrap?.goodTime.isPauseBuy) {
                return@verifyStatus
            }
            // Sold-out configs can only be preordered, and hourly goods do not support preorder.
            if (mCurrState.currConfig.isSellOut) {
                if (mCurrState.currGoodTimeWrap is GoodTimeWrap.Hourly) {
                    ToastUtils.showShort(R.string.tips_hourly_not_supported_preorder)
                } else {
                    doPreorderPay()
                }
            } else {
                doAddPay()
            }
        }
    }

    private fun setUpPayUi() {
        val currGoodTimeWrap = mCurrState.currGoodTimeWrap ?: return
        nonCustomized(currGoodTimeWrap)
    }

    /**
     * 非自定义的配置加载
     */
    private fun nonCustomized(goodTimeWrap: GoodTimeWrap) {
        // Cancel the previous load so a slower earlier request cannot overwrite the UI for the
        // newer selection.
        mNonCustomizedJob?.cancel()
        mNonCustomizedJob = lifecycleScope.launch {
            val currGoods = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex)
            // System config key holding the max purchase count for the selected time type
            val nonCustomizedBuyUrl = when (goodTimeWrap) {
                is GoodTimeWrap.Monthly -> {
                    Reporter.fire(
                        REvent.ON_CLICK_CREATE_GOOD_CHOOSE(
                            firstCloudGoodName = currGoods?.goodName,
                            apprName = mCurrState.currConfig?.configName,
                            monthName = goodTimeWrap.goodTime.showContent,
                        )
                    )
                    SystemConfigEnum.buy_cloud_goods_times::class.java.simpleName
                }

                is GoodTimeWrap.Hourly -> {
                    Reporter.fire(
                        REvent.ON_CLICK_CREATE_GOOD_CHOOSE(
                            firstCloudGoodName = currGoods?.goodName,
                            apprName = mCurrState.currConfig?.configName,
                            monthName = goodTimeWrap.goodTime.showContent,
                        )
                    )
                    SystemConfigEnum.buy_cloud_goods_hourly_times::class.java.simpleName
                }

                else -> null
            }
            // Other time types skip the limit lookup but still refresh the price and extras.
            nonCustomizedBuyUrl?.let {
                val maxBuyCountOneTime = httpCall2(false) {
                    nonCustomizedResp(
                        it
                    )
                }.data?.configValue?.toIntOrNull() ?: 10
                updateMaxBuyCountUI(maxBuyCountOneTime, goodTimeWrap)
                // The count resets to 1 whenever the limits are reloaded.
                mBinding.numberEditor.setNumber(1)
            }
            refreshPayUI(goodTimeWrap)
            setupOther(goodTimeWrap)
            if (enablePaymentCoupons) {
                fetchCoupon(goodTimeWrap)
            }
        }
    }

    private fun updateMaxBuyCountUI(
        maxBuyCountOneTime: Int,
        goodTimeWrap: GoodTimeWrap
    ) {
        // The listener is replaced on every load so it captures this call's maxBuyCountOneTime and
        // goodTimeWrap.
        mBinding.numberEditor.setNumberChangeListener(null)
        mBinding.numberEditor.setNumberChangeListener {
            // Empty or non-numeric input counts as 0, which performBuy rejects.
            mCount = it.toIntOrNull() ?: 0
            // Over the limit, only a toast is shown; mCount keeps the larger value and the price
            // is not refreshed.
            if (mCount > maxBuyCountOneTime) {
                ToastUtils.showShort(StringUtils.getString(R.string.max_create_vm_tips, maxBuyCountOneTime))
            } else {
                // For monthly goods a new count clears the coupon selections and refetches
                // coupons; other types only refresh the price.
                if (goodTimeWrap is GoodTimeWrap.Monthly) {
                    couponListResp?.couponList?.forEach { item ->
                        item.selected = false
                    }
                    lifecycleScope.launch {
                        fetchCoupon(goodTimeWrap)
                    }
                } else {
                    refreshPayUI(goodTimeWrap)
                }
            }
        }
        if (goodTimeWrap is GoodTimeWrap.Monthly && goodTimeWrap.goodTime.whetherFirstPurchase == true) {
            mMaxBuyCountJob?.cancel()
            // First-time monthly buyers get a separate limit, falling back to 1 when the config is
            // missing or not a number. This job is cancelled and replaced on each call so an older
            // response cannot set the limit.
            mMaxBuyCountJob = lifecycleScope.launch {
                val maxBuyCount =
                    httpCall2 { updateMaxBuyCountResp() }.data?.configValue?.toIntOrNull()
                        ?: 1

                mBinding.numberEditor.setNumber(1)
                mBinding.numberEditor.setMaxNumber(maxBuyCount)
                mBinding.tvMaxCount.text = requireActivity().getString(
                    R.string.max_create_vm_tips,
                    maxBuyCount
                )
            }
        } else {
            // Outside the first-purchase case, the editor controls are enabled again.
            mBinding.numberEditor.enableAll()
            mBinding.tvMaxCount.text =
                requireActivity().getString(R.string.max_create_vm_tips, maxBuyCountOneTime)
        }

        mBinding.numberEditor.setMinNumber(1)
        mBinding.numberEditor.setMaxNumber(maxBuyCountOneTime)
    }

}
