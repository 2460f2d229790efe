/*
 * Shows a renewal screen for cloud storage and charges the user in beans for extra months.
 * onViewCreated fills the labels from the inherited storage record, wires the month picker to
 * updatePrice, and observes the view model's renewal state. The total is goods price times months
 * times capacity in GB. updatePrice displays it, and isBalanceEnough compares it with the balance.
 * executePay either opens the top-up screen or, after a confirm dialog, hands a
 * SpaceRenewalRequest to the view model, whose Success or Error state then drives a toast and
 * success().
 */
package cn.elnonia.app.cloudspace

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentCloudSpaceRenewalBinding
import cn.elnonia.app.helper.PrivacyViewHelper
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.service.vo.SpaceRenewalRequest
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.utils.GlideUtils
import com.galtator.utils.ex.getUserYundouBalance
import com.galtator.utils.visible
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

class CloudSpaceRenewalFragment : BaseCloudSpaceFragment<FragmentCloudSpaceRenewalBinding>() {
    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentCloudSpaceRenewalBinding {
        return FragmentCloudSpaceRenewalBinding.inflate(inflater, container, false)
    }

    /**
     * Scoped to this fragment through viewModels(), so the renewal state survives configuration
     * changes but is not shared with other screens.
     */
    private val mViewModel: CloudSpaceRenewalViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.run {
            PrivacyViewHelper.initStoragePrivacyView(requireContext(), tvBuyProtocol)
            // Everything in this block is skipped when storage is null, so the labels keep their
            // layout text and no price is computed.
            storage?.run {
                tvRenewalSpaceTitle.text = storageCapacity_2
                tvRenewalSpace.text = storageCapacity_2
                // The tip image is shown only for a non-blank value, but the load call runs either
                // way.
                ivRenewTip.visibleOrGone(!renewSubscriptTips.isNullOrBlank())
                GlideUtils.load(ivRenewTip, renewSubscriptTips)
                tvRenewalPrice.text =
                    StringUtils.getString(R.string.format_yun_dou_pre_month, renewStorageGoodsPrice)
                // The struck-through old price appears only when renewOldParValue is non-null;
                // otherwise the view keeps its layout visibility.
                renewOldParValue?.let { intValue ->
                    tvRenewOldPrice.visible()
                    tvRenewOldPrice.paint.flags = tvRenewOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //中划线
                    tvRenewOldPrice.text = StringUtils.getString(
                        R.string.format_yun_dou_g_pre_month_old,
                        intValue.toString()
                    )
                }
                tvFailureTime.text = TimeUtils.date2String(expirationTime)
                tvYunDouBalance.text = getUserYundouBalance()
                // Each change of the month count recomputes the total, and the call below fills it
                // once before any change happens.
                neNumber.setNumberChangeListener {
                    updatePrice()
                }
                updatePrice()
            }
            // Opens the bean top-up screen, then calls vmosDismiss on what that call returns.
            tvGoCharge.click {
                MyBeansActivity.startMyBeansActivity(requireContext()).apply {
                    vmosDismiss()
                }
            }
            btnRecharge.click {
                executePay()
            }
            // Observed with viewLifecycleOwner, so updates stop once the view is destroyed. Error
            // logs the message, or a default text, and shows a failure toast. Success shows a
            // toast and calls success().
            mViewModel.cloudSpaceRenewalState.observe(viewLifecycleOwner) { state ->
                when (state) {
                    is CloudSpaceRenewalViewModel.CloudSpaceRenewalState.Error -> {
                        Log.w("Utils", "Warning: ${state.msg ?: "renewal space error"}")
                        ToastUtils.showLong(StringUtils.getString(R.string.renewal_failed))
                    }
                    CloudSpaceRenewalViewModel.CloudSpaceRenewalState.Success -> {
                        Log.d(TAG, "executeSpaceRenewal.Success")
                        ToastUtils.showLong(StringUtils.getString(R.string.renew_devices_success))
                        success()
                    }
                }
            }
        }
    }


    /**
     * Needs tvRenewalPrice and tvRenewalSpaceTitle already filled, because the description copies
     * their displayed text rather than the raw values.
     */
    private fun updatePrice() {
        storage?.let { space ->
            val number = mBinding.neNumber.currentNumber
            val spaceGB = space.storageCapacityGB
            space.renewStorageGoodsPrice?.let { goodsPrice ->
                val price: Long = goodsPrice * number * spaceGB
                mBinding.tvYunDou.text = StringUtils.getString(R.string.v_bean_balance, price)
                mBinding.tvYunDouDesc.text = StringUtils.getString(
                    R.string.format_yun_dou_desc,
                    mBinding.tvRenewalPrice.text.toString().trim(),
                    StringUtils.getString(R.string.format_month, number),
                    mBinding.tvRenewalSpaceTitle.text.toString().trim()
                )
                // Passes the same total, so the insufficient-balance label and the pay button
                // reflect the price just shown.
                updatePayPlantUI(mBinding.tvInsufficientBalance, mBinding.btnRecharge, price)
            }
        }

    }

    private fun executePay() {
        if (isBalanceEnough()) {
            mBinding.apply {
                val number = neNumber.currentNumber
                // Only 1 to 12 months are accepted; any other count shows the select-month toast
                // instead of the dialog.
                if (number > 0 && number <= 12) {
                    // The message reuses the total already shown in tvYunDou, so updatePrice must
                    // have run first. The dialog cannot be dismissed by back or an outside touch.
                    MessageAlertDialog(requireContext())
                        .setMessage(
                            StringUtils.getString(
                                R.string.format_confirm_space_renewal_order,
                                tvYunDou.text.toString().trim(),
                                neNumber.currentNumber
                            )
                        )
                        .setDialogTitle(StringUtils.getString(R.string.confirm_order))
                        .setCancelClickListener(
                            R.string.ruthless_cancel
                        ) { dialog, _ ->
                            dialog.dismissDialog()
                        }
                        .setConfirmClickListener(R.string.go_purchase) { dialog, _ ->
                            storage?.renewStorageGoodsId?.let { intValue ->
                                val request = SpaceRenewalRequest(number, intValue)
                                // The request runs in the fragment's lifecycleScope, so it is
                                // cancelled if the fragment is destroyed.
                                lifecycleScope.launch {
                                    mViewModel.executeSpaceRenewal(request)
                                }
                            }
                            dialog.dismissDialog()
                        }
                        .setDialogCancelable(false)
                        .show()
                } else {
                    ToastUtils.showLong(StringUtils.getString(R.string.please_select_month))
                }
            }
        } else {
            // With too few beans, the user goes straight to the top-up screen and no confirm
            // dialog is shown.
            MyBeansActivity.startMyBeansActivity(requireContext()).apply {
                vmosDismiss()
            }
        }
    }

    private fun isBalanceEnough(): Boolean {
        val number: Int = mBinding.neNumber.currentNumber
        // A missing storage record or price counts as zero, which gives a total of 0.
        val spaceGB = storage?.storageCapacityGB ?: 0L
        val yunDou: Int = storage?.renewStorageGoodsPrice ?: 0
        val totalPrice: Long = (number * yunDou * spaceGB).toLong()
        return isBalanceEnough(totalPrice)
    }

    companion object {
        private const val TAG = "CloudSpaceRenewalFragment"

        /**
         * newInstance constructor for creating fragment with arguments
         */
        fun newInstance(): CloudSpaceRenewalFragment {
            // The arguments are an empty Bundle, and nothing is read from them here.
            val fragment = CloudSpaceRenewalFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
