/*
 * Runs a screen for buying extra cloud storage, filling its labels from `storage`: current
 * capacity, unit price, a struck-through old price, duration, expiry time and the user's bean
 * balance. `updatePrice` recomputes the total whenever the size picker changes. A purchase runs
 * from the recharge button through `executePay`, which checks the balance and the size and then
 * asks for confirmation. Only after confirmation does it launch `executeSpaceExpand` on the view
 * model. The outcome comes back through the observed `cloudSpaceExpandState` rather than a return
 * value. The confirmation text reads back the total and size labels that `updatePrice` wrote, so
 * it shows whatever was last computed there.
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
import cn.elnonia.app.databinding.FragmentCloudSpaceExpandBinding
import cn.elnonia.app.helper.PrivacyViewHelper
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.service.vo.SpaceExpandRequest
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.utils.GlideUtils
import com.galtator.utils.visible
import com.galtator.utils.ex.getUserYundouBalance
import com.galtator.widget.CustomBubbleAttachPopup
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

/**
 * 云空间扩容Fragment
 */
class CloudSpaceExpandFragment : BaseCloudSpaceFragment<FragmentCloudSpaceExpandBinding>(), OnCloudSpace {
    companion object {
        private const val TAG = "CloudSpaceExpandFragment"

        /**
         * Arguments are an empty Bundle; all data comes from `storage` and the view model.
         */
        fun newInstance(): CloudSpaceExpandFragment {
            val args = Bundle()

            val fragment = CloudSpaceExpandFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * `viewModels()` scopes this view model to the fragment, so it outlives view recreation while
     * the fragment exists.
     */
    private val mViewModel: CloudSpaceExpandViewModel by viewModels()

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCloudSpaceExpandBinding {
        return FragmentCloudSpaceExpandBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PrivacyViewHelper.initStoragePrivacyView(requireContext(), mBinding.tvBuyProtocol)

        mBinding.ivWarning.click {
            showWaringPopup(mBinding)
        }

        // All price display and the picker listener are set up only when `storage` is non-null;
        // otherwise labels keep their layout defaults and no total is computed.
        storage?.let {
            mBinding.tvExpandedSpace.text = it.storageCapacity_2
            // The tip image is shown only when its source string is non-blank.
            mBinding.ivExpandTip.visibleOrGone(!it.expansionSubscriptTips.isNullOrBlank())
            GlideUtils.load(mBinding.ivExpandTip, it.expansionSubscriptTips)
            it.showExpandUnitPrice(mBinding.tvExpandUnitPrice)

            it.expansionOldParValue?.let { oldPrice ->
                mBinding.tvExpandOldPrice.visible()
                // OR-ing the flag keeps the paint's existing flags and adds strikethrough.
                mBinding.tvExpandOldPrice.paint.flags = mBinding.tvExpandOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                mBinding.tvExpandOldPrice.text =
                    StringUtils.getString(R.string.format_yun_dou_g_pre_day_old, oldPrice.toString())
            }

            mBinding.tvExpandDays.text = StringUtils.getString(R.string.format_day, it.storageExpirationDays)
            mBinding.tvExpandTime.text = TimeUtils.date2String(it.expirationTime)
            mBinding.tvYundouBalance.text = getUserYundouBalance()

            // Every picker change recomputes the total; the direct call below fills the initial
            // value before any change.
            mBinding.neExpandSize.setNumberChangeListener {
                updatePrice()
            }

            updatePrice()
        }

        mBinding.tvGoCharge.click {
            MyBeansActivity.startMyBeansActivity(requireContext())
            vmosDismiss()
        }

        mBinding.btnRecharge.click {
            executePay()
        }

        // 监听购买状态变化
        mViewModel.cloudSpaceExpandState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is CloudSpaceExpandViewModel.CloudSpaceExpandState.Success -> {
                    // On success the user gets a toast before `success()` runs.
                    Log.d(TAG, "executeSpaceExpand.Success")
                    ToastUtils.showLong(StringUtils.getString(R.string.the_expansion_was_successful))
                    success()
                }

                is CloudSpaceExpandViewModel.CloudSpaceExpandState.Error -> {
                    // The server message, or a fallback, is only logged; the user sees a generic
                    // failure toast.
                    Log.w("Utils", "Warning: " + (state.msg ?: "expand space error"))
                    ToastUtils.showLong(StringUtils.getString(R.string.scaling_failed))
                }
            }
        }
    }

    // 执行购买订单
    private fun executePay() {
        // An insufficient balance sends the user to the beans page and closes this screen instead
        // of ordering. The check uses the same formula as `updatePrice`.
        if (!isBalanceEnough()) {
            MyBeansActivity.startMyBeansActivity(requireContext())
            vmosDismiss()
            return
        }

        val goodNum = mBinding.neExpandSize.currentNumber
        // Only sizes from 1 to 999 inclusive are accepted.
        if (goodNum <= 0 || goodNum > 999) {
            ToastUtils.showLong(StringUtils.getString(R.string.please_select_size))
            return
        }

        MessageAlertDialog(requireContext())
            .setMessage(
                StringUtils.getString(
                    R.string.format_confirm_expand,
                    mBinding.tvYunDou.text.toString().trim(),
                    mBinding.tvUserExpansionSpace.text.toString().trim()
                )
            )
            .setDialogTitle(StringUtils.getString(R.string.confirm_order))
            .setCancelClickListener(R.string.ruthless_cancel) { dialog, _ ->
                dialog.dismissDialog()
            }.setConfirmClickListener(R.string.go_purchase) { dialog, _ ->
                storage?.expansionStorageGoodsId?.let {
                    val spaceExpand = SpaceExpandRequest(
                        goodsNum = goodNum,
                        goodsId = it,
                    )

                    // The coroutine is tied to the fragment's lifecycle, so leaving the fragment
                    // cancels a pending request.
                    lifecycleScope.launch {
                        mViewModel.executeSpaceExpand(spaceExpand)
                    }
                }
                dialog.dismissDialog()
            }
            .setDialogCancelable(false)
            .show()
    }

    private fun updatePrice() {
        storage?.let {
            val number = mBinding.neExpandSize.currentNumber
            val expirationDays = it.storageExpirationDays

            mBinding.tvUserExpansionSpace.text = StringUtils.getString(R.string.format_gb, number)
            mBinding.tvPlus.visible()

            // 计算价格
            it.expansionStorageGoodsPrice?.let { price ->
                val total = number * price * expirationDays

                mBinding.tvYunDou.text = StringUtils.getString(R.string.v_bean_balance, total)
                // Built from other labels' displayed text, so `tvExpandUnitPrice` and
                // `tvExpandDays` must already be filled. `onViewCreated` sets them before the
                // first `updatePrice` call.
                mBinding.tvYunDouDesc.text = StringUtils.getString(
                    R.string.format_yun_dou_desc,
                    mBinding.tvExpandUnitPrice.text.toString().trim(),
                    mBinding.tvExpandDays.text.toString().trim(),
                    mBinding.tvUserExpansionSpace.text.toString().trim()
                )

                updatePayPlantUI(mBinding.tvInsufficientBalance, mBinding.btnRecharge, total)
            }
        }
    }

    private fun showWaringPopup(binding: FragmentCloudSpaceExpandBinding) {
        // Falls back to an empty string when `storage` or its expiration time is null.
        val expireTimeStr = storage?.storageExpirationTime ?: ""
        XPopup.Builder(context)
            .hasShadowBg(false)
            .isTouchThrough(false)
            .isDestroyOnDismiss(true)
            .atView(binding.ivWarning)
            .isCenterHorizontal(false)
            .hasShadowBg(false)
            .asCustom(CustomBubbleAttachPopup(requireContext(), expireTimeStr))
            .show()
    }

    private fun isBalanceEnough(): Boolean {
        val goodNum = mBinding.neExpandSize.currentNumber
        // A missing `storage` makes the total 0, which is then passed to the base-class check.
        val expirationDays = storage?.storageExpirationDays ?: 0L
        val price = storage?.expansionStorageGoodsPrice ?: 0

        // Mirrors the formula in `updatePrice`; both must change together or the balance check and
        // displayed total will disagree.
        val totalAmount = goodNum * price * expirationDays

        return isBalanceEnough(totalAmount)
    }
}
