package cn.elnonia.app.create.cvm.fragment

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.preorder.PreorderConfirmView
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import com.blankj.utilcode.util.StringUtils
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.utils.gone
import com.galtator.utils.ex.setFirstExecutionPreorder
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import java.math.BigDecimal

class ComboFragment : BaseCompatFragment<LayoutComboFragmentBinding>(), IEventMessageReceiver {
    internal lateinit var mCurrState: CvmStateHolder
    // 为 false 时不使用支付页优惠券。
    internal val enablePaymentCoupons = false
    internal var mCount = 0

    /**
     * 支付页优惠券列表
     */
    private var couponListResp: PaymentPageCouponListResp? = null

    /**
     * 原价总价（单价 × 数量）
     */
    private fun getRawTotalPrice(): BigDecimal? {
        val goodTime = mCurrState.currGoodTimeWrap?.goodTime ?: return null
        return goodTime.getTotalPrice(mCount.toBigDecimal())
    }

    /**
     * 优惠后总价：原价减去选中优惠券的优惠，最低为 0.01；无优惠时返回原价
     */
    private fun getFinalPrice(): BigDecimal? {
        val rawTotalPrice = getRawTotalPrice() ?: return null
        val coupons = getSelectedCoupons()
        // Each coupon's deduction is computed against the full raw total, not a running remainder.
        // For example, with a total of 100 and two coupons of 10 each, the deduction is 20.
        val totalDeduction = coupons.fold(BigDecimal.ZERO) { acc, coupon ->
            acc + (coupon.calDiscountPrice(rawTotalPrice) ?: BigDecimal.ZERO)
        }
        // With no deduction the raw total is returned unclamped. The 0.01 floor applies only when
        // a coupon actually reduced the price, so 10 minus 12 gives 0.01.
        if (totalDeduction <= BigDecimal.ZERO) return rawTotalPrice
        val finalPrice = rawTotalPrice - totalDeduction
        return if (finalPrice <= BigDecimal("0.01")) BigDecimal("0.01") else finalPrice
    }

    /**
     * 应付金额：套餐单价 × 数量，减去选中优惠券的优惠；有优惠券时最低为 0.01。
     */
    private fun getSumMoney(): BigDecimal? {
        val goodTime = mCurrState.currGoodTimeWrap?.goodTime ?: return null
        val rawGoodPrice = goodTime.goodPrice?.toBigDecimal() ?: return null
        // The unit price is converted before multiplying, unlike getRawTotalPrice, which uses
        // getTotalPrice.
        val goodPrice = rawGoodPrice.toCloudVMOSBigDecimal()
        val rawTotalPrice = goodPrice * mCount.toBigDecimal()
        val coupons = getSelectedCoupons()
        val totalDeduction = coupons.fold(BigDecimal.ZERO) { acc, coupon ->
            acc + (coupon.calDiscountPrice(rawTotalPrice) ?: BigDecimal.ZERO)
        }
        var finalPrice = rawTotalPrice - totalDeduction
        // The floor applies only when coupons are selected, even if their deductions are zero.
        if (coupons.isNotEmpty() && finalPrice < BigDecimal("0.01")) {
            finalPrice = BigDecimal("0.01")
        }
        Log.d("ComboFragment", "getSumMoney: goodPrice=$rawGoodPrice, mCount=$mCount, payPrice=$rawTotalPrice, couponIds=${coupons.map { it.couponId }}, couponMoney=$totalDeduction, result=${rawTotalPrice - totalDeduction}, sumMoney=$finalPrice")
        return finalPrice
    }

    private fun getSelectedCoupon(): CouponItem? = getSelectedCoupons().firstOrNull()

    private fun getSelectedCoupons(): List<CouponItem> {
        // While this is false, the list is always empty. Both price functions then return the
        // undiscounted total.
        if (!enablePaymentCoupons) return emptyList()
        return couponListResp?.couponList?.filter { it.selected } ?: emptyList()
    }

    private fun setProtocolText(tv: TextView?, text: Spannable) {
        // Without a LinkMovementMethod, spans in the text are not clickable.
        tv?.movementMethod = LinkMovementMethod.getInstance()
        tv?.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        tv?.text = text
    }

    /**
     * 预下单服务协议提示文案，点“服务协议”打开协议页。
     */
    private val preorderTextDelegate = lazy {
        val span = StelLinkMovementMethod()

        val processSpan = LinkTextProcessSpan("服务协议") {
            if (isNetworkAvailable) {
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(UserProtocolDialog())
                    .show()
            } else {
                ToastUtils.showToast(R.string.no_network)
            }
        }

        span.appendSpan(processSpan)
        StelLinkMovementMethod.convertStrSpan("本次操作将视为您已认可并同意《服务协议》", processSpan)
    }

    private val preorderText: Spannable get() = preorderTextDelegate.value

    private fun showPreorderDialog() {
        XPopup.Builder(context)
            .dismissOnTouchOutside(true)
            .isDestroyOnDismiss(true)
            .asCustom(PreorderConfirmView(requireContext()) {
                setFirstExecutionPreorder()
            }).show()
    }

    /**
     * 价格获取接口，调用后会自动刷新 UI
     */
    internal suspend fun fetchGoodPrice(item: GoodTimeWrap) {
        // The request suspends, so the selection may change before it returns. The id check below
        // drops results for a plan that is no longer selected, so they never overwrite the current
        // one.
        val resp = httpCall2(false) { fetchGoodPriceResp(item, this@ComboFragment) }

        // 竞态保护：如果当前选中的套餐已经切换，丢弃过期结果
        val currGoodTime = mCurrState.currGoodTimeWrap
        if (currGoodTime?.goodTime?.id != item.goodTime.id) {
            Log.d("ComboFragment", "fetchGoodPrice: goodTimeId=${item.goodTime.id} 已过期，当前为 ${currGoodTime?.goodTime?.id}，丢弃结果")
            return
        }

        if (resp.isOk()) {
            item.goodTime.goodPrice = resp.data?.goodPrice
            refreshPayUI(item)
        } else {
            // On failure the stored goodPrice stays unchanged. Only the displayed amounts become
            // "--" and the discount rows are hidden.
            mBinding.tvAmount.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvTotal.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvPayable.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvDiscount1.gone()
            mBinding.tvDiscount2.gone()
        }
    }

}
