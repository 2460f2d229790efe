/*
 * Drives the bottom sheet where a user picks a cloud phone package duration, quantity, payment
 * channel, coupons and target group, then pays. Choosing a duration in onCreate or the duration
 * grid goes through nonCustomized, which loads the per-order quantity limit, redraws through
 * refreshUI, rebinds the click handlers and reloads coupons. Most state lives in the shared
 * CvmStateHolder (current duration, config, group), plus mCount and the fetched coupon list held
 * here. Confirm runs startPaymentProcess, which picks preorder, hourly bean payment or monthly
 * channel payment. Results come back through PayManager's payStatue LiveData and the view model's
 * hourly code, and those observers close the sheet and move the user on.
 */
package cn.elnonia.app.create.cvm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.UsableCouponPopup
import cn.elnonia.app.create.adapter.GoodTimeAdapter
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.adapter.setupGoodTimeGrid
import cn.elnonia.app.create.preorder.PreorderConfirmView
import cn.elnonia.app.create.preorder.PreorderListActivity
import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.databinding.ItemFooterExpandViewBinding
import cn.elnonia.app.databinding.PopupCvmCreateBinding
import cn.elnonia.app.dialog.AgreementConfirmDialog
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.message.receiver.WxMessageReceiver
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.pay.PayManager
import cn.elnonia.app.pay.PayStatue
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import cn.elnonia.app.service.vo.isPauseBuy
import cn.elnonia.app.service.vo.isSellOut
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.enableAll
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.ClickableSpan
import com.galtator.utils.GlideUtils
import com.galtator.utils.ex.isFirstExecutionPreorder
import com.galtator.utils.ex.onInsufficientInventory
import com.galtator.utils.ex.onPauseBuy
import com.galtator.utils.ex.onPreorder
import com.galtator.utils.ex.setFirstExecutionPreorder
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.AppContext
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils
import com.britenia.baseview.InsetAwareBottomPopupView
import com.britenia.baseview.MessageAlertDialog
import java.math.BigDecimal
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class CvmCreatePayPopup(
    val context: Activity,
    val goodName: String?,
    val currCvmState: CvmStateHolder,
    val cvmViewModel: NewCvmModel,
    val isCustomCvm: Boolean = false,
    var goodTimeWrapList: List<GoodTimeWrap> = arrayListOf(),
) : InsetAwareBottomPopupView(context), IEventMessageReceiver {

    /**
     * Built on first use. A click first moves the highlight, then reloads prices and limits only
     * if the tapped entry differs from the state's current wrap, so tapping the selected entry
     * again does no network work.
     */
    private val goodTimeAdapter by lazy {
        GoodTimeAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                updateSelectIndex(position)
                val newWrap = getItem(position)
                if (currCvmState.currGoodTimeWrap != newWrap) {
                    currCvmState.currGoodTimeWrap = newWrap
                    nonCustomized(newWrap)
                }
            }
        }
    }
    private val TAG = "CvmCreatePayPopup"

    /**
     * Gates every coupon path: the coupon row, coupon fetching, the selected-coupon list and the
     * coupon picker. It is always true here.
     */
    internal val enablePaymentCoupons = true

    private lateinit var mBinding: PopupCvmCreateBinding

    /**
     * Last coupon response from fetchCoupon. Each item's selected flag is the single source for
     * which coupons apply to prices and to the order.
     */
    private var couponListResp: PaymentPageCouponListResp? = null

    private var mPayType: PayType = PayType.ALIPAY
    private val mPayManager by lazy { PayManager(context) }
    private var mSub: Subscriber? = null
    /**
     * Quantity entered in the number editor, starting at 1. Price, discount and order builders all
     * multiply by this value.
     */
    internal var mCount = 1
    /**
     * Starts false and is set asynchronously in setupOther, so the WeChat row stays hidden until
     * that check returns.
     */
    private var isWechatPayEnabled = false

    override fun getImplLayoutId(): Int = R.layout.popup_cvm_create

    override fun onCreate() {
        super.onCreate()
        // Subscribes on the main thread to the WeChat payment finish action. The subscription is
        // released in onDestroy.
        mSub = GlobalEventBus.getInstance().getSubscriberMain(this)
            .addAction("WX_PAY_FINISH").register()
        mBinding = PopupCvmCreateBinding.bind(popupImplView)

        // 自定义套餐则显示时间列表隐藏固定时长套餐的UI
        mBinding.pricesGroup.visibleOrGone(!isCustomCvm)
        mBinding.rvRenew.visibleOrGone(isCustomCvm)
        mBinding.configName.visibleOrGone(isCustomCvm)
        if (isCustomCvm) {
            // Custom packages show at most three durations at first. The footer that expands to
            // the full list is only added when there are more than three.
            mBinding.rvRenew.apply {
                setupGoodTimeGrid()
                adapter = goodTimeAdapter
                if (goodTimeWrapList.size > 3) {
                    addTimeFooterExpandView(goodTimeWrapList)
                } else {
                    goodTimeAdapter.removeAllFooterView()
                }
                goodTimeAdapter.setNewInstance(goodTimeWrapList.take(3).toMutableList())
                // Selects the first entry by default. A duration id carried in the state then
                // overrides it, and that id is cleared so it applies only once.
                goodTimeAdapter.updateSelectIndex(0)
                val index = goodTimeWrapList.indexOfFirst { it.goodTime.id == currCvmState.currGoodTimeId }
                if (index >= 0) {
                    goodTimeAdapter.updateSelectIndex(index)
                    currCvmState.currGoodTimeWrap = goodTimeWrapList[index]
                    nonCustomized(goodTimeWrapList[index])
                    currCvmState.currGoodTimeId = null
                }
                // Whatever index the adapter ended on becomes the state's current wrap. For a
                // fixed package this block is skipped, and the wrap must already be in the state.
                currCvmState.currGoodTimeWrap = goodTimeWrapList[goodTimeAdapter.selectIndex]
            }
        }

        val newWrap = currCvmState.currGoodTimeWrap
        if (newWrap != null) {
            // For both package kinds, the price, limit and coupon setup runs only when a current
            // duration exists. With none, the sheet shows only the group row and the close button.
            mBinding.configName.text = currCvmState.currConfig?.configName.toString()
            nonCustomized(newWrap)
        }
        initGroupSelectionUi()
        // Both pay observers are attached once here, before any payment can start, so no status
        // posted by PayManager is missed.
        observeHourlyPayStatue()
        observeMonthlyPayStatue()

        mBinding.ivClosePay.click { dismiss() }
    }

    @SuppressLint("CheckResult")
    private fun addTimeFooterExpandView(beanList: List<GoodTimeWrap>) {
        val footerBinding = ItemFooterExpandViewBinding.inflate(LayoutInflater.from(context))
        footerBinding.tvExpand.text = "查看更多套餐"
        footerBinding.root.click {
            if (goodTimeAdapter.data.size > 3) {
                footerBinding.ivExpand.animate().rotation(0f).start()
                goodTimeAdapter.setList(beanList.take(3))
                footerBinding.tvExpand.text = "查看更多套餐"
            } else {
                footerBinding.ivExpand.animate().rotation(180f).start()
                goodTimeAdapter.setList(beanList)
                footerBinding.tvExpand.text = "收起更多套餐"
            }
        }
        goodTimeAdapter.setFooterView(footerBinding.root)
    }

    /**
     * 选中套餐时长后刷新购买数量上限、界面和优惠券
     */
    private fun nonCustomized(newWrap: GoodTimeWrap) {
        // Both branches do the same thing with different config calls. A missing or non-numeric
        // config value falls back to a limit of 10. The quantity resets to 1 only after the
        // request returns, so refreshUI and setupOther below run first with the old count.
        if (newWrap is GoodTimeWrap.Monthly) {
            Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_CHOOSE(goodName, currCvmState.currConfig?.configName, newWrap.goodTime.showContent))
            lifecycleScope.launch {
                val config = httpCall2(false) { monthlyConfigResp() }.data
                val maxBuyCountOneTime = config?.configValue?.toIntOrNull() ?: 10
                updateMaxBuyCountUI(maxBuyCountOneTime, newWrap)
                mBinding.numberEditor.setNumber(1)
            }
        } else if (newWrap is GoodTimeWrap.Hourly) {
            Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_CHOOSE(goodName, currCvmState.currConfig?.configName, newWrap.goodTime.showContent))
            lifecycleScope.launch {
                val config = httpCall2(false) { hourlyConfigResp() }.data
                val maxBuyCountOneTime = config?.configValue?.toIntOrNull() ?: 10
                updateMaxBuyCountUI(maxBuyCountOneTime, newWrap)
                mBinding.numberEditor.setNumber(1)
            }
        }
        refreshUI(newWrap)
        setupOther(newWrap)
        // Coupons load in a separate coroutine. Whichever of the limit and coupon requests
        // finishes last drives the final redraw.
        if (enablePaymentCoupons) {
            lifecycleScope.launch {
                fetchCoupon(newWrap)
            }
        }
    }

    /**
     * Loads the package icon on every redraw, then hands off to the hourly or monthly layout. A
     * null wrap only refreshes the icon.
     */
    private fun refreshUI(currGoodTimeWrap: GoodTimeWrap?) {
        GlideUtils.load(mBinding.ivGoodIcon, cvmViewModel.avatarL.value)
        when (currGoodTimeWrap) {
            is GoodTimeWrap.Monthly -> {
                updateMonthlyUI(currGoodTimeWrap)
            }

            is GoodTimeWrap.Hourly -> {
                updateHourlyUI(currGoodTimeWrap)
            }

            null -> {}
        }
    }

    /**
     * Replaces the editor listener on every duration change, so only the latest wrap and limit are
     * captured. The early return skips repeat callbacks for the same number. A non-numeric entry
     * becomes 0, which confirm later rejects.
     */
    private fun updateMaxBuyCountUI(maxBuyCountOneTime: Int, newWrap: GoodTimeWrap?) {
        mBinding.numberEditor.setNumberChangeListener { currNum ->
            if ((currNum.toIntOrNull() ?: 0) == mCount) return@setNumberChangeListener
            mCount = currNum.toIntOrNull() ?: 0
            // Device count is quantity times devices per package, for example 3 × 2 = "6台云机". A
            // missing equipment number gives 0.
            mBinding.tvVmCount.text = "${mCount * (newWrap?.goodTime?.equipmentNumber ?: 0)}台云机"
            if (mCount > maxBuyCountOneTime) {
                ToastUtils.showShort(StringUtils.getString(R.string.max_create_vm_tips, maxBuyCountOneTime))
            } else if (newWrap is GoodTimeWrap.Monthly) {
                couponListResp?.couponList?.forEach { it.selected = false }
                lifecycleScope.launch {
                    fetchGoodPrice(newWrap)
                }
            } else {
                currCvmState.currGoodTimeWrap = newWrap
                refreshUI(newWrap)
            }
        }
        // First-purchase monthly packages get their own limit, defaulting to 1. That coroutine
        // resumes after its request, so its setMaxNumber runs after the generic one at the end of
        // this method and overrides it.
        if (newWrap is GoodTimeWrap.Monthly && newWrap.goodTime.whetherFirstPurchase == true) {
            lifecycleScope.launch {
                val maxBuyCountOneTime2 = httpCall2 { firstPurchaseConfigResp() }.data?.configValue?.toIntOrNull() ?: 1
                mBinding.numberEditor.setNumber(1)
                mBinding.numberEditor.setMaxNumber(maxBuyCountOneTime2)
                mBinding.tvMaxCount.text = context.getString(R.string.max_create_vm_tips, maxBuyCountOneTime2)
            }
        } else {
            mBinding.numberEditor.enableAll()
            mBinding.tvMaxCount.text = context.getString(R.string.max_create_vm_tips, maxBuyCountOneTime)
        }
        mBinding.numberEditor.setMinNumber(1)
        mBinding.numberEditor.setMaxNumber(maxBuyCountOneTime)
    }

    /**
     * Sends the current popup state with the request. On success the server price is written into
     * the shared good time object, so later total and discount calculations use it.
     */
    internal suspend fun fetchGoodPrice(newWrap: GoodTimeWrap) {
        val v = httpCall2(false) { fetchGoodPriceResp(newWrap, this@CvmCreatePayPopup) }
        if (v.isOk()) {
            newWrap.goodTime.goodPrice = v.data?.goodPrice
            // Per-unit price is the package total for a quantity of one.
            mBinding.tvPerPrice.text = StringUtils.getString(R.string.format_rmb, newWrap.goodTime.getTotalPrice(BigDecimal.ONE))
            refreshUI(newWrap)
        } else {
            // 获取价格失败，展示占位
            mBinding.tvPerPrice.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvAmount.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvTotal.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvPayable.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvDiscount1.gone()
            mBinding.tvDiscount2.gone()
        }
    }

    /**
     * Hourly packages are paid only with beans. The channel rows, amount, coupon and total rows
     * are hidden, and the bean row is marked selected, which fetchCoupon reads to choose the
     * coupon business type.
     */
    private fun updateHourlyUI(newWrap: GoodTimeWrap.Hourly) {
        mBinding.tvGoodName.text = "${newWrap.goodTime.showContent} - $goodName${currCvmState.currConfig?.configName}"
        mBinding.tvPerPrice.text = ResUtil.getString(R.string.cvm_unit_time_price, newWrap.goodTime.goodPrice)
        mBinding.llAlipay.gone()
        mBinding.llWeixin.gone()
        mBinding.llYundou.visible()
        mBinding.tvPayTitle.gone()
        mBinding.llAmount.gone()
        mBinding.llCoupon.gone()
        mBinding.llTotal.gone()
        mBinding.llYundou.isSelected = true
        mBinding.tvYundouBalance.text = StringUtils.getString(R.string.balance2, UserManager.getUserInfo()?.accountBalance?.toString() ?: "-")
        // Payable is unit price times quantity, for example 5 × 3 = 15, shown with the count. It
        // is hidden when the price is missing.
        val targetTotalCost = newWrap.goodTime.goodPrice?.toBigDecimal()?.multiply(mCount.toBigDecimal())
        ViewUtils.setVisible(mBinding.tvPayable, targetTotalCost != null)
        if (targetTotalCost != null) {
            mBinding.tvPayable.text = StringUtils.getString(R.string.format_houthly_price, targetTotalCost, mCount)
        }
        when {
            isPauseBuy(currCvmState.currGoodTimeWrap?.goodTime) -> mBinding.btnConfirm.onPauseBuy()
            isSellOut(currCvmState.currConfig) -> mBinding.btnConfirm.onInsufficientInventory()
            else -> {
                mBinding.btnConfirm.setText(R.string.pay_immediate)
                mBinding.btnConfirm.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
            }
        }
        mBinding.tvAgree.setProtocolText(protocolText)
    }

    /**
     * Monthly layout shows the Alipay row, the WeChat row only when enabled, the coupon row when
     * coupons are on, and the amount and total rows. It clears the bean selection, so the next
     * coupon fetch asks for the CVM business type.
     */
    private fun updateMonthlyUI(newWrap: GoodTimeWrap.Monthly) {
        mBinding.tvGoodName.text = "${newWrap.goodTime.showContent} - $goodName${currCvmState.currConfig?.configName}"
        newWrap.goodTime.getTotalPrice(BigDecimal.ONE)?.let { mBinding.tvPerPrice.text = StringUtils.getString(R.string.format_rmb, it) }
        mBinding.llAlipay.visible()
        mBinding.llWeixin.visibleOrGone(isWechatPayEnabled)
        mBinding.llYundou.gone()
        mBinding.llYundou.isSelected = false
        mBinding.tvPayTitle.visible()
        mBinding.llAmount.visible()
        mBinding.llCoupon.visibleOrGone(enablePaymentCoupons)
        mBinding.llTotal.visible()
        /**
         * tvDiscount1与tvDiscount2 默认Gone, 使用到的时候再显示
         */
        val rawTotalPrice = getRawTotalPrice()
        ViewUtils.setVisible(mBinding.tvPayable, rawTotalPrice != null)
        mBinding.tvDiscount1.gone()
        mBinding.tvDiscount2.gone()
        mBinding.tvAmount.text = StringUtils.getString(R.string.format_rmb, rawTotalPrice)
        val selectedCoupon = getSelectedCoupon()
        // With nothing selected, the label says coupons exist if any coupon fits this good, config
        // and duration and its condition result for this total is not negative. It says the amount
        // is not enough if some coupon's condition result is negative, and otherwise says there
        // are no coupons.
        if (selectedCoupon == null) {
            val canUsableCoupons = couponListResp?.couponList?.filter {
                it.canUsable(currCvmState.currGoodId, currCvmState.currConfig?.configId, currCvmState.currGoodTimeWrap?.goodTime)
                        && (it.tryCalCondition(rawTotalPrice)?.let { it >= BigDecimal.ZERO } ?: false)
            }
            if (!canUsableCoupons.isNullOrEmpty()) {
                mBinding.tvCoupon.text = StringUtils.getString(R.string.have_coupon)
                mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
            } else {
                val count = couponListResp?.couponList.orEmpty().count { it.tryCalCondition(rawTotalPrice)?.let { it < BigDecimal.ZERO } ?: false }
                if (count > 0) {
                    mBinding.tvCoupon.text = StringUtils.getString(R.string.not_enough)
                    mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                } else {
                    mBinding.tvCoupon.text = StringUtils.getString(R.string.no_coupon)
                    mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                }
            }
        } else {
            // With coupons selected, the label shows the summed discount of all selected coupons
            // against the raw total, for example 10 + 5 shows "-￥15".
            val sumDiscount = getSelectedCoupons().fold(BigDecimal.ZERO) { acc, it -> acc + (it.calDiscountPrice(rawTotalPrice) ?: BigDecimal.ZERO) }
            mBinding.tvCoupon.text = "-￥$sumDiscount"
        }
        if (rawTotalPrice != null) {
            val pauseBuy = isPauseBuy(currCvmState.currGoodTimeWrap?.goodTime)
            if (pauseBuy) {
                mBinding.tvAgree.setProtocolText(protocolText)
                mBinding.btnConfirm.onPauseBuy()
                // During a paused sale the button is disabled by onPauseBuy, but payable and total
                // still show the coupon-adjusted price, falling back to the raw total.
                val finalPrice = getFinalPrice() ?: rawTotalPrice
                mBinding.tvPayable.text = StringUtils.getString(R.string.format_rmb, finalPrice)
                mBinding.tvTotal.text = StringUtils.getString(R.string.format_rmb, getFinalPrice() ?: rawTotalPrice)
            } else {
                // Sold-out monthly packages switch to a preorder. The button shows the preorder
                // count, the agreement text links to the preorder dialog, and payable is the raw
                // total with no coupon rows.
                if (isSellOut(currCvmState.currConfig)) {
                    mBinding.btnConfirm.onPreorder(currCvmState.currConfig?.preOrderEquipmentNumber)
                    mBinding.tvAgree.setProtocolText(preorderText)
                    mBinding.tvPayTitle.gone()
                    mBinding.llAmount.gone()
                    mBinding.llCoupon.gone()
                    mBinding.llTotal.gone()
                    mBinding.tvPayable.text = StringUtils.getString(R.string.format_rmb, rawTotalPrice)
                } else {
                    mBinding.tvAgree.setProtocolText(protocolText)
                    mBinding.btnConfirm.setText(R.string.pay_immediate)
                    mBinding.btnConfirm.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
                    // 共计优惠
                    val sumDiscount = getSelectedCoupons().fold(BigDecimal.ZERO) { acc, it -> acc + (it.calDiscountPrice(rawTotalPrice) ?: BigDecimal.ZERO) }
                    if (sumDiscount > BigDecimal.ZERO) {
                        mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
                    }
                    mBinding.tvPayable.text = StringUtils.getString(R.string.format_rmb, getFinalPrice() ?: "")
                    mBinding.tvTotal.text = StringUtils.getString(R.string.format_rmb, getFinalPrice() ?: "")
                    // Extra discount line is list price times quantity minus the discounted sum
                    // from getSumMoney, rounded half up to 2 places. For example, list 120 × 2 =
                    // 240 with a sum of 180 shows 60.00. A zero or negative value hides both
                    // discount views.
                    val total1 = newWrap.goodTime.currentPrice?.toBigDecimal()
                    val total2 = getSumMoney()
                    if (total1 != null && total2 != null) {
                        val value = total1.toCloudVMOSBigDecimal() * mCount.toBigDecimal() - total2
                        val newValue = value.setScale(2, BigDecimal.ROUND_HALF_UP)
                        mBinding.tvDiscount2.text = StringUtils.getString(R.string.format_rmb, newValue)
                        mBinding.tvDiscount1.visibleOrGone(newValue > BigDecimal.ZERO)
                        mBinding.tvDiscount2.visibleOrGone(newValue > BigDecimal.ZERO)
                    } else {
                        mBinding.tvDiscount1.gone()
                        mBinding.tvDiscount2.gone()
                    }
                }
            }
        }
    }

    /**
     * 获取未使用优惠券前的原始总价
     */
    private fun getRawTotalPrice() = currCvmState.currGoodTimeWrap?.goodTime?.getTotalPrice(BigDecimal.valueOf(mCount.toLong()))

    /**
     * 获取使用优惠券后的总价
     */
    private fun getFinalPrice(): BigDecimal? {
        // Subtracts all selected coupons' discounts from the raw total and never goes below 0.01.
        // For example, 100 with 30 off gives 70, and 100 with 120 off gives 0.01. With no
        // discount, the raw total is returned unchanged.
        val rawTotalPrice = getRawTotalPrice() ?: return null
        // 共计优惠
        val sumDiscount = getSelectedCoupons().fold(BigDecimal.ZERO) { acc, it -> acc + (it.calDiscountPrice(rawTotalPrice) ?: BigDecimal.ZERO) }
        if (sumDiscount <= BigDecimal.ZERO) return rawTotalPrice
        return (rawTotalPrice - sumDiscount).let { if (it <= 0.01.toBigDecimal()) 0.01.toBigDecimal() else it }
    }

    /**
     * Builds the total from goodPrice converted with toCloudVMOSBigDecimal times the count, then
     * subtracts the selected coupons' discounts. The 0.01 floor applies only when at least one
     * coupon is selected, so without coupons the plain product comes back.
     */
    private fun getSumMoney(): BigDecimal? {
        val price = currCvmState.currGoodTimeWrap?.goodTime?.goodPrice ?: return null
        val realPrice = price.toBigDecimal().toCloudVMOSBigDecimal() * mCount.toBigDecimal()
        val selectedCoupons = getSelectedCoupons()
        val sumDiscount = selectedCoupons.fold(BigDecimal.ZERO) { acc, it -> acc + (it.calDiscountPrice(realPrice) ?: BigDecimal.ZERO) }
        val mValue = realPrice - sumDiscount
        if (selectedCoupons.isEmpty()) return mValue
        return if (mValue < 0.01.toBigDecimal()) 0.01.toBigDecimal() else mValue
    }

    /**
     * The first selected coupon supplies the single coupon ids sent with a monthly order. The full
     * list goes in couponUserIds.
     */
    private fun getSelectedCoupon(): CouponItem? = getSelectedCoupons().firstOrNull()

    private fun getSelectedCoupons(): List<CouponItem> {
        if (!enablePaymentCoupons) return emptyList()
        return couponListResp?.couponList?.filter { it.selected } ?: emptyList()
    }

    /**
     * Rebinds all payment-row and confirm handlers on each duration change. Each new binding
     * replaces the old one, so handlers always see the latest wrap.
     */
    private fun setupOther(newWrap: GoodTimeWrap) {
        mBinding.llAlipay.setOnClickListener {
            mBinding.ivAlipay.isSelected = true
            mBinding.ivWeixin.isSelected = false
            mPayType = PayType.ALIPAY
        }
        mBinding.llWeixin.setOnClickListener {
            mBinding.ivAlipay.isSelected = false
            mBinding.ivWeixin.isSelected = true
            mPayType = PayType.WEIXIN
        }
        mBinding.llYundou.setOnClickListener {
            mBinding.ivYundou.isSelected = true
        }
        mBinding.tvGoCharge.click {
            MyBeansActivity.startMyBeansActivity(context)
            dismiss()
        }
        // Alipay is selected by default each time a duration is chosen. WeChat is only checked
        // later, once its availability is known.
        mBinding.llAlipay.performClick()
        lifecycleScope.launch {
            isWechatPayEnabled = VmosHelper.isWechatPayEnabled()
            if (!isWechatPayEnabled && mPayType == PayType.WEIXIN) {
                // 微信不可用
                mBinding.llAlipay.performClick()
            }
            // Redraws only if the user has not switched duration while the check ran, so a stale
            // wrap is never drawn.
            if (currCvmState.currGoodTimeWrap == newWrap) refreshUI(newWrap)
        }
        if (enablePaymentCoupons) {
            mBinding.llCoupon.click {
                XPopup.Builder(context).asCustom(
                    UsableCouponPopup(
                        context,
                        currCvmState,
                        couponListResp?.couponList?.map { it.copy() }?.toMutableList(),
                        getRawTotalPrice()
                    ) { selectedCoupons ->
                        val selectedIds = selectedCoupons.mapNotNull { it.id }.toSet()
                        couponListResp?.couponList?.forEach { item ->
                            item.selected = selectedIds.contains(item.id)
                        }
                        refreshUI(newWrap)
                    }
                ).show()
            }
        }
        // Passes 3000 as the click interval. A zero quantity is rejected. Only monthly packages
        // require the agreement checkbox; otherwise an agreement dialog is shown whose confirm
        // ticks the box and continues.
        mBinding.btnConfirm.click(3000) {
            if (mCount <= 0) {
                ToastUtils.showLong(R.string.wrong_good_count)
                return@click
            }
            if (currCvmState.currGoodTimeWrap is GoodTimeWrap.Monthly) {
                // 如果当前包月才有需要同意协议
                val isAgree = mBinding.cbAgreement.isChecked
                if (!isAgree) {
                    showAgreementConfirmDialog()
                    return@click
                }
            }
            startPaymentProcess()
        }
    }

    private fun initGroupSelectionUi() {
        // Shows the default group name at once. The stored group is then resolved asynchronously
        // and may replace it, and a pick from the group screen updates both the state and the
        // label.
        mBinding.tvGroup.text = ResUtil.getString(R.string.default_group_name)

        mBinding.llGroup.setOnClickListener {
            PurchaseGroupSelectActivity.start(context, currCvmState.rememberGroupId) { selected ->
                currCvmState.rememberGroupId = selected.groupId
                mBinding.tvGroup.text =
                    selected.groupName ?: ResUtil.getString(R.string.default_group_name)
            }
        }

        lifecycleScope.launch {
            val resolvedGroup =
                PurchaseGroupSelectActivity.resolveSelectedGroup(currCvmState.rememberGroupId)
            currCvmState.rememberGroupId = resolvedGroup.groupId
            mBinding.tvGroup.text =
                resolvedGroup.groupName ?: ResUtil.getString(R.string.default_group_name)
        }
    }

    /**
     * Pre-selects coupons the server marks available. It uses the list of ids when non-empty,
     * otherwise the single id, otherwise none. A failed or empty response still replaces the
     * stored list but skips the redraw.
     */
    internal suspend fun fetchCoupon(newWrap: GoodTimeWrap) {
        if (!enablePaymentCoupons) {
            couponListResp = null
            return
        }
        // The coupon business type follows the bean row's selected state, which the hourly UI sets
        // and the monthly UI clears.
        val business = if (mBinding.llYundou.isSelected) CouponItem.Business.BuyBean else CouponItem.Business.BuyCVM
        val v = httpCall2 { fetchCouponResp(business, this@CvmCreatePayPopup) }
        couponListResp = v.data
        if (!v.isBad() && !couponListResp?.couponList.isNullOrEmpty()) {
            val couponIds = couponListResp?.availableIds?.takeIf { it.isNotEmpty() } ?: couponListResp?.availableId?.let { arrayListOf(it) } ?: arrayListOf()
            couponListResp?.couponList?.forEach {
                it.selected = couponIds.contains(it.id)
            }
            refreshUI(newWrap)
        }
    }

    /**
     * Unregisters the event subscription before the base teardown, so no WeChat event reaches a
     * destroyed popup.
     */
    override fun onDestroy() {
        mSub?.unregister()
        mSub = null
        super.onDestroy()
    }

    /**
     * 微信支付回调
     */
    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        Log.d(TAG, "onEventMessageReceive: $eventMessage")
        val receiver = WxMessageReceiver(mPayManager)
        if (eventMessage == null) return
        receiver.onEventMessageReceive(eventMessage)
    }

    /**
     * Opens the main screen from whatever activity is on top. A config id is passed through as the
     * group QR code config id.
     */
    private fun goHome(groupConfigId: Int? = null) {
        var topActivity = ActivityUtils.getTopActivity()
        MainActivity.startMainActivityActivity(topActivity, 0, groupQrcodeConfigId = groupConfigId)
    }

    /**
     * Built once on first use. Only the part of the text that matches the agreement title is
     * clickable and opens the purchase agreement page in the web view. LinkMovementMethod is set
     * in setProtocolText so the span receives taps.
     */
    private val protocolText: Spannable by lazy {
        val text1 = ResUtil.getString(R.string.vmos_vip)
        val text2 = ResUtil.getString(R.string.vmos_vip_purchase_agreement)
        val indexOfSpan = text1.indexOf(text2)
        val spannable: Spannable = SpannableString.valueOf(text1)
        spannable.setSpan(
            ClickableSpan(ResUtil.getColor(R.color.b1_color), false) {
                WebViewActivity.startWebViewActivity(
                    AppContext.getContext(),
                    StringUtils.getString(R.string.vmos_purchase_agreement),
                    "https://agreement.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
                )
            },
            indexOfSpan, indexOfSpan + text2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable
    }
    /**
     * Same layout as protocolText, but the clickable part opens the preorder confirmation dialog
     * instead of a page.
     */
    private val preorderText: Spannable by lazy {
        val text1 = StringUtils.getString(R.string.preorder_agreement_1)
        val text2 = StringUtils.getString(R.string.preorder_agreement_2)
        val indexOfSpan = text1.indexOf(text2)
        val spannable: Spannable = SpannableString.valueOf(text1)
        spannable.setSpan(
            ClickableSpan(ResUtil.getColor(R.color.b1_color), false) { showPreorderDialog() },
            indexOfSpan, indexOfSpan + text2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable
    }

    private fun <T : TextView> T?.setProtocolText(text: Spannable) {
        this?.movementMethod = LinkMovementMethod.getInstance()
        this?.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        this?.setText(text)
    }

    /**
     * The dialog's confirm calls setFirstExecutionPreorder, which is the flag doPreorderPay checks
     * before sending a preorder.
     */
    private fun showPreorderDialog() {
        XPopup.Builder(context)
            .dismissOnTouchOutside(true)
            .isDestroyOnDismiss(true)
            .asCustom(PreorderConfirmView(context) { setFirstExecutionPreorder() })
            .show()
    }

    /**
     * 观察按月支付回调
     */
    private fun observeMonthlyPayStatue() {
        // Handles the whole channel payment chain. A successful Alipay or WeChat payment either
        // completes a preorder or calls createCloudPod, which posts CREATE_CLOUD_POD_YES or
        // CREATE_CLOUD_POD_NO back into this same LiveData. Those statuses, and hourly success,
        // are handled by the later branches. CREATE_CLOUD_POD_YES is matched by type because it
        // carries the order id.
        mPayManager.payStatue.observe(this) {
            Log.d(TAG, it.toString())
            when {
                it == PayStatue.ALIPAY_YES || it == PayStatue.WEIXIN_YES -> {
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        val json = GsonUtils.toJson(mPayManager.prepayInfoData)
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(json, "1"))
                    }
                    ToastUtils.showLong(R.string.pay_success)
                    // 支付成功, 但是当前商品售罄
                    if (isSellOut(currCvmState.currConfig)) {
                        GlobalEventBus.getInstance().publisher.post(EventMessage("PREORDER_SUCCESS"))
                        goHome()
                        context.startActivity(Intent(context, PreorderListActivity::class.java))
                        dismiss()
                    } else {
                        createCloudPod()
                    }
                }

                it is PayStatue.CREATE_CLOUD_POD_YES || it == PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD || it == PayStatue.PAY_HOURLY_YES -> {
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    dismiss()
                    if (it is PayStatue.CREATE_CLOUD_POD_YES) {
                        // After a successful creation, the new device is looked up by order id. If
                        // the server put it in a group different from the one chosen here, the
                        // user is offered a move. Both group ids must be known for the check to
                        // run.
                        lifecycleScope.launch {
                            val cvmUid = mPayManager.orderId ?: return@launch
                            val v = httpCall2 { queryCVMListResp(cvmUid) }.data
                            val rememberGroupId = currCvmState.rememberGroupId
                            if (rememberGroupId != null && v?.groupId != null && rememberGroupId != v.groupId) {
                                CommonPopup.showMoveGroup(
                                    activity = context,
                                    sourceGroupName = currCvmState.rememberGroupName ?: ResUtil.getString(R.string.default_group_name),
                                    targetGroupName = v.groupName ?: ResUtil.getString(R.string.default_group_name),
                                    isHourlyPayment = false,
                                    onGoNow = { goHome(currCvmState.currConfig?.configId) },
                                    onCancel = {}
                                )
                            }
                        }
                    } else {
                        goHome(currCvmState.currConfig?.configId)
                    }
                }

                // Creation failure still broadcasts createCvmSuccess and goes home, the same as
                // the non-creation success path.
                it == PayStatue.CREATE_CLOUD_POD_NO -> {
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    dismiss()
                    goHome(currCvmState.currConfig?.configId)
                }

                // After a failed payment, the order status is checked. A popup is shown only when
                // the server returns a trade number, with the server's retry count when retry is
                // allowed and 1 otherwise. The sheet closes after the check, whether or not that
                // popup was shown.
                it == PayStatue.ALIPAY_NO || it == PayStatue.WEIXIN_NO -> {
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        val json = GsonUtils.toJson(mPayManager.prepayInfoData)
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(json, "0"))
                    }
                    lifecycleScope.launch {
                        val payResp = httpCall2 { verifyStatusResp(mPayManager.orderId) }.data
                        if (payResp?.outTradeNo != null) {
                            CommonPopup.showPayFailToRecharge(
                                activity = context,
                                failCount = payResp.takeIf { it.allowRetry }?.times ?: 1,
                                num = mCount,
                                currentCvmState = currCvmState
                            )
                        }
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * 观察按时支付
     */
    private fun observeHourlyPayStatue() {
        // Reacts to result codes set by the view model's hourly payment. 1017 shows the
        // out-of-stock toast and 1015 offers recharging beans. Other codes are ignored here,
        // because success reaches the monthly observer as PAY_HOURLY_YES.
        cvmViewModel.payHourlyL.observe(this) {
            when (it) {
                1017 -> {
                    ToastUtils.showLong(R.string.commons_cvm_out_of_stock)
                }

                1015 -> {
                    MessageAlertDialog(context).setMessage(R.string.home_cvm_boot_failure_by_vbean_not_enough)
                        .setDialogTitle(R.string.home_cvm_boot_failure)
                        .setCancelClickListener(R.string.commons_cancel, null)
                        .setConfirmClickListener(R.string.go_recharge) { dialog, _ ->
                            MyBeansActivity.startMyBeansActivity(context)
                            dialog.dismissDialog()
                        }
                        .showDialog()
                }
            }
        }
    }

    /**
     * 预定支付
     */
    private fun doPreorderPay() {
        // The first preorder only shows the confirmation dialog and sends nothing. The user must
        // tap confirm again once the dialog has set the flag.
        if (isFirstExecutionPreorder()) {
            showPreorderDialog()
        } else {
            lifecycleScope.launch {
                val wrap = currCvmState.currGoodTimeWrap ?: return@launch
                if (wrap !is GoodTimeWrap.Monthly) return@launch
                val goodId = currCvmState.currGoodId ?: return@launch
                if (wrap.goodTime.goodPrice == null) {
                    Log.w("Utils", "Warning: loader.goodPrice is null.")
                    return@launch
                }
                val configId = wrap.goodTime.id
                if (configId == null) {
                    Log.w(TAG, "doPreorderPay id is null.")
                    return@launch
                }
                // Preorder amount is unit price times quantity, with no coupons applied, for
                // example 30 × 2 = 60.
                val orderReq = CreatePreorderRequest(goodId, mCount, configId, wrap.goodTime.goodPrice!! * mCount, payType = mPayType.value.toString())
                mPayManager.getPay(mPayType).createPreorder(orderReq)
            }
        }
    }

    /**
     * 按时或按月支付
     */
    private fun doAddPay() {
        lifecycleScope.launch {
            val wrap = currCvmState.currGoodTimeWrap ?: return@launch
            when (wrap) {
                is GoodTimeWrap.Hourly -> {
                    // A missing price counts as 0. For example, price 5 × 3 = 15 against a balance
                    // of 10 is short by 5, so the recharge dialog appears and no payment starts.
                    val totalPrice = (wrap.goodTime.goodPrice ?: 0) * mCount
                    Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_BUY(currCvmState.currConfig?.configName, wrap.goodTime.showContent, mPayType.value.toString(), mCount.toString()))
                    val balance = UserManager.getCurrentUserInfo()?.accountBalance ?: 0L
                    if ((balance - totalPrice) < 0L) {
                        MessageAlertDialog(context).setMessage(R.string.v_bean_insufficient)
                            .setDialogTitle(R.string.purchase_prompt)
                            .setConfirmClickListener(R.string.go_recharge) { kt, _ ->
                                MyBeansActivity.startMyBeansActivity(context)
                                kt.dismissDialog()
                            }.showDialog()
                    } else {
                        val goodId = currCvmState.currGoodId ?: return@launch
                        val configId = wrap.goodTime.id
                        if (configId == null) {
                            Log.w("Utils", "Warning: payHourly id is null.")
                            return@launch
                        }
                        // The chosen group id is passed with the hourly order. The result arrives
                        // through payHourlyL and payStatue.
                        cvmViewModel.payHourly(mPayManager, totalPrice, mCount, goodId, configId, currCvmState.rememberGroupId)
                    }
                }

                is GoodTimeWrap.Monthly -> {
                    try {
                        val goodId = currCvmState.currGoodId ?: return@launch
                        val configId = wrap.goodTime.id
                        if (configId == null) {
                            Log.w(TAG, "doPay id is null.")
                            return@launch
                        }
                        // Coupon-adjusted price converted to an integer in hundredths, for example
                        // 70.50 becomes 7050. Any exception while building or sending the order is
                        // logged by the catch below.
                        val preAmount = getFinalPrice()?.multiply(BigDecimal(100))?.setScale(0)
                        val info = PrepayInfoData(
                            goodId = goodId,
                            goodNum = mCount,
                            goodTimeId = configId,
                            orderPrice = preAmount,
                            payType = mPayType.value,
                            couponId = getSelectedCoupon()?.couponId,
                            couponUserId = getSelectedCoupon()?.id,
                            couponUserIds = getSelectedCoupons().mapNotNull { it.id },
                            userGroupId = currCvmState.rememberGroupId,
                            goodsName = goodName,
                            configName = wrap.goodTime.showContent,
                        )
                        Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_BUY(currCvmState.currConfig?.configName, wrap.goodTime.showContent, mPayType.value.toString(), mCount.toString()))
                        mPayManager.getPay(mPayType).doPay(info)
                    } catch (e: Exception) {
                        Log.w("Utils", "Warning: Failed to ${ThrowableUtils.getFullStackTrace(e)}")
                    }
                }
            }
        }
    }

    /**
     * With no order id, creation is marked failed right away. Otherwise the channel creates the
     * device and the result is posted back to payStatue for the observer to finish the flow.
     */
    private fun createCloudPod() {
        val orderId = mPayManager.orderId
        if (orderId.isNullOrEmpty()) {
            mPayManager.payStatue.postValue(PayStatue.CREATE_CLOUD_POD_NO)
            return
        }
        // 创建云机
        lifecycleScope.launch {
            val res = mPayManager.getPay(mPayType).createCloudPod(orderId)
            mPayManager.payStatue.postValue(if (res) PayStatue.CREATE_CLOUD_POD_YES(orderId) else PayStatue.CREATE_CLOUD_POD_NO)
        }
    }

    /**
     * Confirming ticks the agreement box and starts payment. Dismissing it leaves the box
     * unchecked and does nothing.
     */
    private fun showAgreementConfirmDialog() {
        XPopup.Builder(context).dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .asCustom(
                AgreementConfirmDialog(
                    context,
                    {
                        mBinding.cbAgreement.isChecked = true
                        startPaymentProcess()
                    }
                )
            )
            .show()
    }

    /**
     * 支付前先校验支付状态
     */
    private fun startPaymentProcess() {
        // Every payment path waits for the pay manager's status check first. A paused sale does
        // nothing, a sold-out config makes a preorder (monthly only, hourly gets a toast), and
        // anything else pays normally.
        mPayManager.verifyStatus {
            when {
                isPauseBuy(currCvmState.currGoodTimeWrap?.goodTime) -> {}
                isSellOut(currCvmState.currConfig)                  -> {
                    if (currCvmState.currGoodTimeWrap is GoodTimeWrap.Hourly) {
                        ToastUtils.showShort(R.string.tips_hourly_not_supported_preorder)
                    } else {
                        doPreorderPay()
                    }
                }

                else                                                -> doAddPay()
            }
        }
    }
}
