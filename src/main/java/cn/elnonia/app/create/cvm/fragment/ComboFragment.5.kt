package cn.elnonia.app.create.cvm.fragment

import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.create.UsableCouponPopup
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.launch

class ComboFragment:BaseCompatFragment<LayoutComboFragmentBinding>(), IEventMessageReceiver 
{
    companion object

    private var isWechatPayEnabled = false

    // Reading this before setupOther runs throws; setupOther assigns it by clicking the Alipay
    // row.
    lateinit var mPayType: PayType

    // 是否启用-支付环节-优惠券功能，（总开关）---不启用
    val enablePaymentCoupons = false

    // 优惠券简要信息
    private var couponListResp: PaymentPageCouponListResp? = null

    private var isCustomMode = false

    val mCurrState = CvmStateHolder()

    var mCount = 1

    private var currentCustomPackageWraps: List<GoodTimeWrap> = emptyList()

    private fun setupOther(goodTimeWrap: GoodTimeWrap) = mBinding.run{
        
        // Forwards to tvConfirmBuy so both buttons run the same purchase checks.
        clPayNow.click(3000)
        {
            tvConfirmBuy.performClick()
        }

        // 支付类型-控制响应
        llAlipay.setOnClickListener {
            ivAlipay.setSelected(true)
            ivWeixin.setSelected(false)
            mPayType = PayType.ALIPAY
        }

        llWeixin.setOnClickListener {
            ivAlipay.setSelected(false)
            ivWeixin.setSelected(true)
            mPayType = PayType.WEIXIN
        }

        llYundou.setOnClickListener {
            ivYundou.setSelected(true)
        }

        tvGoCharge.apply {
            click {
                MyBeansActivity.startMyBeansActivity(requireActivity())
            }
        }



        // 初始化默认支付方式---默认支付宝
        llAlipay.performClick()

        // 【异步】-检查微信支付可用性,更新全局变量
        //-1.更新全局变量
        //-2.更新UI
        lifecycleScope.launch {
            //-1
            isWechatPayEnabled = VmosHelper.isWechatPayEnabled()
            //-2
            if (!isWechatPayEnabled && mPayType == PayType.WEIXIN) {
                // 微信被禁用即选择微信，切换支付方式为支付宝
                llAlipay.performClick()
            }
            // 避免意外切换模式，刷新的不是当前选中的数据
            if (mCurrState.currGoodTimeWrap == goodTimeWrap) {
                // The check is asynchronous, so the user may have switched packages meanwhile;
                // refresh only if this wrap is still the current one.
                refreshPayUI(goodTimeWrap)
            }
        }

        // 选择优惠券---不启用
        if (enablePaymentCoupons) {
            llCoupon.click{
                // 创建深拷贝，避免原始数据被修改
                val deepCopiedCouponList = couponListResp?.couponList?.map { it.copy() }?.toMutableList()
                XPopup.Builder(context).asCustom(
                    UsableCouponPopup(
                        requireContext(), 
                        mCurrState, 
                        deepCopiedCouponList, 
                        mCurrState.currGoodTimeWrap?.goodTime?.getTotalPrice(mCount.toBigDecimal())
                    ) { list ->
                        val ids = list.mapNotNull { it.id }.toSet()
                        // Selection is copied back to the original list by id; coupons with a null
                        // id are always left unselected.
                        couponListResp?.couponList?.forEach { it.isSelected = ids.contains(it.id) }

                        refreshPayUI(goodTimeWrap)
                    }
                ).show()
            }
        }

        // 确认购买
        tvConfirmBuy.click(3000) {
            val currentGood = goodMonthAdapter.getItemOrNull(goodMonthAdapter.getSelectIndex())

            if (currentGood == null) return@click

            
            // A null provider type counts the same as 0, so such goods are treated as Google
            // goods.
            val isGoogle = currentGood.serviceProviderType == null || currentGood.serviceProviderType == 0
            val isIosGood = currentGood.goodName?.contains("IOS", true) ?: false
            // IOS商品限制检查
            if (!isGoogle && currentGood.serviceProviderType == 2 || isGoogle && isIosGood) {
                showIosNotSupportDialog(currentGood.goodName)
                return@click
            }
            // 是否显示购买弹窗
            if (shouldShowPurchaseDetailPopup()) {
                // The config name and custom package list are passed only in custom mode.
                showPurchaseDetailPopup(currentGood.goodName, if (isCustomMode) mCurrState.currConfig?.configName else null, if (isCustomMode) currentCustomPackageWraps.toMutableList() else goodTimeAdapter.data.toMutableList())
            } else {
                performBuy()
            }
        }

        observeHourlyPayStatue()
        observeMonthlyPayStatue()

    }


    // 根据模式更新对应的UI
    private fun refreshPayUI(currGoodTimeWrap: GoodTimeWrap) {
        when(currGoodTimeWrap) {
            is GoodTimeWrap.Hourly -> updateHourlyUI(currGoodTimeWrap)
            is GoodTimeWrap.Monthly -> updateMonthlyUI(currGoodTimeWrap)
        }
    }

    // 调接口获取优惠券列表
    suspend fun fetchCoupon(goodTimeWrap: GoodTimeWrap){
        if (!enablePaymentCoupons) {
            // Clearing the response keeps stale coupons from showing while the switch is off.
            couponListResp = null
            return
        }

        val business = when {
            mBinding.llYundou.isSelected -> CouponItem.Business.BuyBean
            else -> CouponItem.Business.BuyCVM
        }
        val response = httpCall2 { fetchCouponResponse(business) }
        // The response data is kept even when the call fails, but preselection and UI refresh
        // happen only on success.
        couponListResp = response.data
        if (!response.isBad()) {
            couponListResp?.couponList?.takeIf { it.isNotEmpty() }?.let {
                // Falls back to the single availableId when availableIds is null or empty; if both
                // are missing, every coupon ends up unselected.
                val availableIds = couponListResp?.availableIds?.takeIf { it.isNotEmpty() } ?: listOfNotNull(couponListResp?.availableId)
                couponListResp?.couponList?.forEach { it.isSelected = availableIds.contains(it.id) }
                refreshPayUI(goodTimeWrap)
            }
        }
    }
}
