package cn.elnonia.app.create.cvm.fragment

import android.text.method.LinkMovementMethod
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import cn.elnonia.app.service.vo.isPauseBuy
import cn.elnonia.app.service.vo.isSellOut
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.ex.onPauseBuy
import com.galtator.utils.ex.onPreorder
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import com.galtator.utils.gone
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils
import com.britenia.baseview.BaseCompatFragment
import java.math.BigDecimal
import java.math.RoundingMode

class ComboFragment :
    BaseCompatFragment<LayoutComboFragmentBinding>(),
    IEventMessageReceiver {

    private var couponListResp: PaymentPageCouponListResp? = null
    private var isWechatPayEnabled = false

    private lateinit var mCurrState: CvmStateHolder


    private var mCount: Int = 0

    private fun updateHourlyUI(hourly: GoodTimeWrap.Hourly) {
        mBinding.run {
            // Hourly goods are paid only with Yundou. The other payment and price rows are hidden,
            // and Yundou is preselected.
            llAlipay.gone()
            llWeixin.gone()
            llYundou.visible()
            tvPayTitle.gone()
            llAmount.gone()
            llCoupon.gone()
            llTotal.gone()
            llYundou.isSelected = true
            tvDiscount1.gone()
            tvDiscount2.gone()
            // Shows "-" when there is no user info or no balance.
            tvYundouBalance.text = StringUtils.getString(
                R.string.balance2, UserManager.getUserInfo()?.accountBalance?.toString() ?: "-"
            )

            // Hourly payable is goodPrice × mCount, for example 5 × 4 = 20. A null goodPrice hides
            // tvPayable instead of showing a price.
            val payable = hourly.goodTime.goodPrice?.let {
                BigDecimal.valueOf(it.toLong()) * BigDecimal.valueOf(mCount.toLong())
            }
            ViewUtils.setVisible(tvPayable, payable != null)
            payable?.let { tvPayable.text = StringUtils.getString(R.string.format_houthly_price, it, mCount) }

            if (mCurrState.currGoodTimeWrap?.goodTime.isPauseBuy) {
                tvConfirmBuy.onPauseBuy()
            } else if (mCurrState.currConfig.isSellOut()) {
                tvConfirmBuy.isEnabled = false
                tvConfirmBuy.text =
                    StringUtils.getString(R.string.insufficient_inventory)
                tvConfirmBuy.setBackgroundResource(R.drawable.shape_rect_solid_c46_e6e9f2)
            } else {
                tvConfirmBuy.setText(R.string.pay_immediate)
                tvConfirmBuy.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
            }
            tvAgree.movementMethod = LinkMovementMethod.getInstance()
            tvAgree.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
            tvAgree.text = protocolText

        }
        // Runs after the binding updates so the footer and summary read the state just set.
        syncCreateFooter()
        updateCreateSummarySection()
    }

    private fun updateMonthlyUI(monthly: GoodTimeWrap.Monthly) {
        mBinding.run {
            llAlipay.visible()
            // The WeChat row appears only when isWechatPayEnabled is set.
            llWeixin.visibleOrGone(isWechatPayEnabled)
            llYundou.gone()
            tvPayTitle.visible()
            llAmount.visible()
            llCoupon.gone()
            llTotal.visible()


            val payable = rawTotalPrice
            ViewUtils.setVisible(tvPayable, payable != null)
            tvDiscount1.gone()
            tvDiscount2.gone()

            getMBinding().tvAmount.text = StringUtils.getString(R.string.format_rmb, payable)
            // 查询可用或不可用优惠券
            if (selectedCoupon == null) {
                // Keeps coupons that apply to the current good, config and time, and whose
                // tryCalCondition(payable) is non-null and not negative. A null result counts as
                // unusable. The list is null when there is no response or coupon list, which falls
                // through to the no-coupon text.
                val tmpList =
                    couponListResp?.couponList?.filter {
                        it.canUsable(
                            mCurrState.currGoodId,
                            mCurrState.currConfig?.configId,
                            mCurrState.currGoodTimeWrap?.goodTime
                        )
                                && it.tryCalCondition(payable)
                            ?.let { monPrice ->
                                monPrice >= BigDecimal(0)
                            } == true
                    }
                if (!tmpList.isNullOrEmpty()) {
                    if (tmpList.isNotEmpty()) {
                        getMBinding().tvCoupon.text = StringUtils.getString(R.string.have_coupon)
                        getMBinding().tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
                    } else {
                        val notCanUsable =
                            couponListResp?.couponList!!.minus(tmpList.toSet())
                                .count { it.tryCalCondition(payable) != null && it.tryCalCondition(payable)!! < BigDecimal(0) }
                        if (notCanUsable > 0) {
                            getMBinding().tvCoupon.text = StringUtils.getString(R.string.not_enough)
                            getMBinding().tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                        }
                    }
                } else {
                    getMBinding().tvCoupon.text = StringUtils.getString(R.string.no_coupon)
                    getMBinding().tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                }
            } else {
                // Adds up the discounts of every selected coupon. A coupon whose calDiscountPrice
                // returns null adds zero.
                val discount =
                    selectedCoupons.fold(
                        BigDecimal.ZERO
                    ) { acc, ch -> acc + (ch.calDiscountPrice(payable) ?: BigDecimal.ZERO) }
                getMBinding().tvCoupon.text = "-￥$discount"
            }
            // With no raw total, none of the button, protocol or price text below is set, so they
            // keep whatever they showed before.
            if ((payable != null)) {
                // Pause-buy is checked before sell-out, so a paused good shows the pause state
                // even when it is sold out.
                if (mCurrState.currGoodTimeWrap?.goodTime.isPauseBuy) {
                    setProtocolText(tvAgree, protocolText)
                    tvConfirmBuy.onPauseBuy()
                    tvPayable.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: payable)
                    tvTotal.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: payable)
                } else if (mCurrState.currConfig.isSellOut()) {
                    tvConfirmBuy.onPreorder(mCurrState.currConfig?.preOrderEquipmentNumber)
                    setProtocolText(tvAgree, preorderText)
                    tvPayTitle.gone()
                    llAmount.gone()
                    llCoupon.gone()
                    llTotal.gone()
                    tvPayable.text = StringUtils.getString(R.string.format_rmb, payable)
                } else {
                    setProtocolText(tvAgree, protocolText)
                    tvConfirmBuy.setText(R.string.pay_immediate)
                    tvConfirmBuy.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)

                    // The coupon text turns red only when the selected coupons give a positive
                    // total discount.
                    if (selectedCoupons.fold(BigDecimal.ZERO, { acc, coupon ->
                            acc + (coupon.calDiscountPrice(payable) ?: BigDecimal.ZERO)
                        } ) > BigDecimal.ZERO) {
                        getMBinding().tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
                    }
                    // Unlike the pause-buy branch, a null finalPrice is not replaced by payable
                    // here. An empty string is formatted instead.
                    tvPayable.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: "")
                    tvTotal.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: "")
                    val currentPrice = monthly.goodTime.currentPrice?.toBigDecimal()
                    val discount = sumMoney
                    
                    Log.d("ComboFragment", "tvDiscount2: currentPrice=$currentPrice, sumMoney=$discount, mCount=$mCount")
                    
                    // Worked example: a unit price of 30 for 3 months with sumMoney 80 gives
                    // 10.00. A zero or negative result hides both discount views, so a price rise
                    // never shows as a discount.
                    if (currentPrice != null && discount != null) {
                        // 折扣 = 当前单价 × 月份数 - 实付金额
                        val calculatedDiscount = (currentPrice.toCloudVMOSBigDecimal() * BigDecimal.valueOf(mCount.toLong()) - discount).setScale(2, RoundingMode.HALF_UP)
                        Log.d("ComboFragment", "tvDiscount2: discount=$calculatedDiscount")
                        tvDiscount2.text = StringUtils.getString(R.string.format_rmb, calculatedDiscount)
                        tvDiscount1.visibleOrGone(calculatedDiscount > BigDecimal.ZERO)
                        tvDiscount2.visibleOrGone(calculatedDiscount > BigDecimal.ZERO)
                    } else {
                        // 当价格或单价信息不可用时隐藏折扣框
                        Log.d("ComboFragment", "tvDiscount2: currentPrice or sumMoney is null, hide discount")
                        tvDiscount1.gone()
                        tvDiscount2.gone()
                    }
                }
            }
        }
        syncCreateFooter()
        updateCreateSummarySection()
    }

}
