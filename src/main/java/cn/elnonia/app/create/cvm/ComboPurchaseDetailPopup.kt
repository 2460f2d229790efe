/*
 * Runs a bottom-sheet checkout for monthly cloud-device packages, covering package and quantity
 * choice, coupon selection, payment and the follow-up device creation. The chosen package lives in
 * the shared currCvmState, and the count lives in buyCount. Each change to either one restarts a
 * versioned coupon fetch, and the prices shown are recomputed from the coupon result. onCreate
 * must subscribe to the bus, bind the view, build the UI, observe pay status and then fetch the
 * buy limit, in that order. A successful payment posts statuses through PayManager's LiveData,
 * which leads to creating the cloud pod and finally returning to MainActivity.
 */
package cn.elnonia.app.create.cvm

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.UsableCouponPopup
import cn.elnonia.app.create.adapter.GoodTimeAdapter
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.adapter.setupGoodTimeGrid
import cn.elnonia.app.databinding.PopupComboPurchaseDetailBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.message.receiver.WxMessageReceiver
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.onboarding.OnboardingManager
import cn.elnonia.app.pay.PayManager
import cn.elnonia.app.pay.PayStatue
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import cn.elnonia.app.service.vo.isPauseBuy
import cn.elnonia.app.service.vo.isSellOut
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.baseview.InsetAwareBottomPopupView
import java.math.BigDecimal
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The sheet both reads and writes currCvmState: a package click replaces currGoodTimeWrap, and
 * every price, coupon and order step reads that value afterwards. Implementing
 * IEventMessageReceiver lets WeChat pay results arrive through the global event bus.
 */
class ComboPurchaseDetailPopup(
    private val hostActivity: Activity,
    private val goodName: String?,
    internal val currCvmState: CvmStateHolder,
    initialCount: Int,
    private val customGameName: String? = null,
    private val packageWrapList: List<GoodTimeWrap> = ArrayList(),
) : InsetAwareBottomPopupView(hostActivity), IEventMessageReceiver {

    private val tag = "ComboPurchaseDetailPopup"
    private lateinit var binding: PopupComboPurchaseDetailBinding
    /**
     * Built lazily, and first used at the latest by observeMonthlyPayStatus during onCreate, so
     * its payStatue is observed before any payment starts.
     */
    internal val payManager: PayManager by lazy {
        PayManager(hostActivity)
    }
    /**
     * Starts as ALIPAY, and initView switches it to WEIXIN only once VmosHelper reports that
     * WeChat pay is enabled.
     */
    internal var payType = PayType.ALIPAY
    /**
     * A non-positive initialCount becomes 1 (for example 0 becomes 1), so the count never starts
     * below the minimum that updateBuyCount accepts.
     */
    private var buyCount = initialCount.coerceAtLeast(1)
    /**
     * Holds the default cap until fetchBuyLimit replaces it with a server value, and
     * updateBuyCount rejects any count above it.
     */
    private var maxBuyCount = 10
    private var isWechatPayEnabled = false
    private var sub: Subscriber? = null

    /**
     * A package click moves the grid selection, stores the clicked item as the current package,
     * redraws the labels and restarts the coupon fetch, because coupons depend on the package.
     */
    private val goodTimeAdapter: GoodTimeAdapter by lazy {
        GoodTimeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                updateSelectIndex(position)
                currCvmState.currGoodTimeWrap = getItem(position)
                updateStaticInfo()
                refreshCouponForCurrentSelection()
            }
        }
    }

    private var couponListResp: PaymentPageCouponListResp? = null
    /**
     * Incremented by every coupon fetch, and a response is applied only while its captured version
     * still equals this counter.
     */
    private var couponRequestVersion = 0
    /**
     * True while a coupon fetch is in flight, during which it blocks the coupon picker and payment
     * and disables the confirm button.
     */
    private var isCouponLoading = false
    private var couponFetchJob: Job? = null

    override fun getImplLayoutId(): Int = R.layout.popup_combo_purchase_detail

    /**
     * Both the maximum and the actual height are 88% of the screen, for example 2000 px gives 1760
     * px.
     */
    override fun getMaxHeight(): Int = (ScreenUtils.getScreenHeight() * 0.88f).toInt()

    override fun getPopupHeight(): Int = maxHeight

    override fun onCreate() {
        super.onCreate()
        // Subscribes on the main thread to WX_PAY_FINISH so WeChat results reach
        // onEventMessageReceive, and onDestroy unregisters it.
        sub = GlobalEventBus.getInstance()
            .getSubscriberMain(this)
            .addAction("WX_PAY_FINISH")
            .register()
        // Assigned before initView because every UI method reads this lateinit field.
        binding = PopupComboPurchaseDetailBinding.bind(popupImplView)
        initView()
        observeMonthlyPayStatus()
        fetchBuyLimit()
    }

    private fun initView() {
        binding.ivClose.click {
            dismiss()
        }
        binding.rvPackageList.setupGoodTimeGrid()
        binding.rvPackageList.adapter = goodTimeAdapter
        binding.tvMinus.click {
            updateBuyCount(buyCount - 1, true)
        }
        binding.tvPlus.click {
            updateBuyCount(buyCount + 1, true)
        }
        binding.layoutWechat.click {
            selectPayType(PayType.WEIXIN)
        }
        binding.layoutAlipay.click {
            selectPayType(PayType.ALIPAY)
        }
        // The 3000 ms click throttle keeps quick repeated taps from starting several payments.
        binding.btnConfirm.click(3000) {
            startPaymentProcess()
        }
        binding.layoutCoupon.click {
            // A picker opened mid-fetch would show a list that is about to be replaced, so the
            // click only toasts.
            if (isCouponLoading) {
                ToastUtils.showShort("优惠券正在重新计算，请稍候")
                return@click
            }
            // The items are copied so that picks made in the picker leave couponListResp unchanged
            // until onSelected runs.
            val coupons = couponListResp?.couponList?.map { it.copy() }?.toMutableList()
            XPopup.Builder(context)
                .asCustom(
                    UsableCouponPopup(
                        context = context,
                        currCvmState = currCvmState,
                        coupons = coupons,
                        rawTotalPrice = getTotalPrice(),
                        onSelected = { selectedCoupons ->
                            val selectedIds = selectedCoupons.mapNotNull { it.id }.toSet()
                            couponListResp?.couponList?.forEach { coupon ->
                                coupon.selected = coupon.id in selectedIds
                            }
                            updatePriceInfo()
                        }
                    )
                )
                .show()
        }

        // The WeChat row stays hidden with Alipay selected until the async check below finishes;
        // if WeChat is enabled it becomes the default.
        binding.layoutWechat.visibleOrGone(false)
        selectPayType(PayType.ALIPAY)
        lifecycleScope.launch {
            isWechatPayEnabled = VmosHelper.isWechatPayEnabled()
            binding.layoutWechat.visibleOrGone(isWechatPayEnabled)
            selectPayType(if (isWechatPayEnabled) PayType.WEIXIN else PayType.ALIPAY)
        }

        // setupPackageList must run first to fix currGoodTimeWrap, so that the labels and the
        // first coupon fetch started by updateBuyCount read the chosen package.
        setupPackageList()
        updateStaticInfo()
        updateBuyCount(buyCount, false)
    }

    private fun setupPackageList() {
        // Only Monthly entries are listed. With no list passed in, the current package is shown
        // alone if it is Monthly, and otherwise the grid is empty.
        val packages = if (packageWrapList.isNotEmpty()) {
            packageWrapList.filterIsInstance<GoodTimeWrap.Monthly>().map { it as GoodTimeWrap }.toMutableList()
        } else {
            currCvmState.currGoodTimeWrap?.let { selected ->
                mutableListOf<GoodTimeWrap>().apply {
                    if (selected is GoodTimeWrap.Monthly) {
                        add(selected)
                    }
                }
            } ?: mutableListOf()
        }
        goodTimeAdapter.setNewInstance(packages)
        if (packages.isNotEmpty()) {
            val selectedGoodTimeId = currCvmState.currGoodTimeWrap?.goodTime?.id
            // If the current id is not in the list, indexOfFirst gives -1, which is clamped to 0,
            // so the first package becomes selected and current.
            val selectedIndex = packages.indexOfFirst { it.goodTime.id == selectedGoodTimeId }
                .coerceAtLeast(0)
            goodTimeAdapter.updateSelectIndex(selectedIndex)
            currCvmState.currGoodTimeWrap = packages[selectedIndex]
        }
    }

    private fun fetchBuyLimit() {
        lifecycleScope.launch {
            // When the current package is not Monthly, no limit is fetched and the cap stays at
            // 10.
            val monthly = currCvmState.currGoodTimeWrap as? GoodTimeWrap.Monthly ?: return@launch
            val commonLimitResp = httpCall2(false) { fetchCommonLimitResp() }
            // A missing or non-numeric config value falls back to 10.
            maxBuyCount = commonLimitResp.data?.configValue?.toIntOrNull() ?: 10
            val isFirstPurchase = monthly.goodTime.whetherFirstPurchase == true
            // First-purchase packages replace the common cap with a second limit that defaults to
            // 1.
            if (isFirstPurchase) {
                val firstPurchaseResp = httpCall2 { fetchFirstPurchaseResp() }
                maxBuyCount = firstPurchaseResp.data?.configValue?.toIntOrNull() ?: 1
                // Lowers the count to the new cap, for example 5 with a cap of 1 becomes 1,
                // without a toast, and this also restarts the coupon fetch.
                updateBuyCount(buyCount.coerceAtMost(maxBuyCount), false)
            } else {
                updateBuyCount(buyCount.coerceAtMost(maxBuyCount), false)
            }
        }
    }

    private fun updateStaticInfo() {
        val monthly = currCvmState.currGoodTimeWrap as? GoodTimeWrap.Monthly ?: return
        binding.tvModelValue.text = goodName ?: "--"
        // The label switches when a custom game name is set, and the value falls back to the
        // config name and then to "--".
        binding.tvVersionLabel.text = if (!customGameName.isNullOrEmpty()) "游戏" else "版本"
        binding.tvVersionValue.text = customGameName?.takeUnless { it.isEmpty() } ?: currCvmState.currConfig?.configName ?: "--"
        binding.tvPackageValue.text = monthly.goodTime.showContent ?: "--"
    }

    private fun updateBuyCount(targetCount: Int, showLimitToast: Boolean) {
        // Out-of-range counts are ignored and leave the display unchanged, and only the upper
        // bound toasts, and only for taps on plus or minus.
        if (targetCount < 1) return
        if (targetCount > maxBuyCount) {
            if (showLimitToast) {
                ToastUtils.showShort(StringUtils.getString(R.string.max_create_vm_tips, maxBuyCount))
            }
            return
        }
        buyCount = targetCount
        binding.tvCountValue.text = buyCount.toString()
        // The device count is the purchase count times equipmentNumber, for example 3 × 2 is shown
        // as x6.
        binding.tvDeviceCountValue.text = "x${getDeviceCount()}"
        // Each stepper button is dimmed once its bound is reached.
        binding.tvMinus.alpha = if (buyCount <= 1) 0.45f else 1f
        binding.tvPlus.alpha = if (buyCount >= maxBuyCount) 0.45f else 1f
        // Every accepted count, including the first one drawn by initView, starts a new coupon
        // fetch because the total has changed.
        refreshCouponForCurrentSelection()
    }

    /**
     * payType decides both the pay_type sent with the order and which PayManager handler pays and
     * creates the pod.
     */
    private fun selectPayType(type: PayType) {
        payType = type
        binding.layoutWechat.background = ContextCompat.getDrawable(
            context,
            if (type == PayType.WEIXIN) {
                R.drawable.bg_purchase_detail_method_selected
            } else {
                R.drawable.bg_purchase_detail_method_normal
            }
        )
        binding.layoutAlipay.background = ContextCompat.getDrawable(
            context,
            if (type == PayType.ALIPAY) {
                R.drawable.bg_purchase_detail_method_selected
            } else {
                R.drawable.bg_purchase_detail_method_normal
            }
        )
        binding.tvPayChannel.text = if (type == PayType.WEIXIN) "微信" else "支付宝"
        binding.ivAlipayCheck.isSelected = type == PayType.ALIPAY
        binding.ivWechatCheck.isSelected = type == PayType.WEIXIN
    }

    private fun updatePriceInfo() {
        val unitPrice = getUnitPrice()
        // With no discount the undiscounted total is used, and a null total prints as "¥--".
        val finalPrice = getFinalPrice() ?: getTotalPrice()
        binding.tvUnitPriceValue.text = formatPrice(unitPrice)
        binding.tvAmountValue.text = formatPrice(finalPrice)
        binding.tvPayAmount.text = formatPrice(finalPrice)
        updateCouponRow()
    }

    /**
     * Sums each selected coupon's discount against the whole order total. For example, a total of
     * 30.00 with coupons of 10 and 25 gives 35, and 30 − 35 is clamped to 0.01. A null total
     * returns null.
     */
    private fun getFinalPrice(): BigDecimal? {
        val totalPrice = getTotalPrice()
        val selectedCoupons = getSelectedCoupons()
        if (totalPrice == null) return null
        var discount = BigDecimal.ZERO
        selectedCoupons.forEach { coupon ->
            val couponDiscount = coupon.calDiscountPrice(totalPrice) ?: BigDecimal.ZERO
            discount = discount.add(couponDiscount)
        }
        // A non-positive discount total returns the price unchanged, with no clamping.
        if (discount <= BigDecimal.ZERO) {
            return totalPrice
        }
        val finalPrice = totalPrice.subtract(discount)
        return if (finalPrice < BigDecimal("0.01")) BigDecimal("0.01") else finalPrice
    }

    /**
     * Only the first selected coupon fills the single-coupon fields of the order.
     */
    private fun getSelectedCoupon(): CouponItem? {
        return getSelectedCoupons().firstOrNull()
    }

    private fun getSelectedCoupons(): List<CouponItem> {
        return couponListResp?.couponList?.filter { it.selected } ?: emptyList()
    }

    private fun updateCouponRow() {
        // While loading, the row shows a pending text in the secondary colour instead of counts.
        if (isCouponLoading) {
            binding.tvCoupon.text = "优惠券计算中"
            binding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.text_color_secondary))
            return
        }
        val totalPrice = getTotalPrice()
        val selectedCoupons = getSelectedCoupons()
        // A coupon counts as usable when it fits the current good, config and package and meets
        // the threshold for the current total; a null response gives 0.
        val usableCount = couponListResp?.couponList?.count { coupon ->
            coupon.canUsable(currCvmState.currGoodId, currCvmState.currConfig?.configId, currCvmState.currGoodTimeWrap?.goodTime)
                && coupon.isConditioned(totalPrice)
        } ?: 0
        // Priority goes to the summed discount of the selected coupons in red, then to the usable
        // count in red, then to a grey none text. The sum shown here is not clamped.
        if (selectedCoupons.isNotEmpty()) {
            var discount = BigDecimal.ZERO
            selectedCoupons.forEach { coupon ->
                val couponDiscount = coupon.calDiscountPrice(totalPrice) ?: BigDecimal.ZERO
                discount = discount.add(couponDiscount)
            }
            binding.tvCoupon.text = "-￥${discount}"
            binding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
        } else if (usableCount > 0) {
            binding.tvCoupon.text = "${usableCount}张可用"
            binding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
        } else {
            binding.tvCoupon.text = "无可用券"
            binding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.text_color_secondary))
        }
    }

    private fun refreshCouponForCurrentSelection() {
        // Cancels the previous fetch, bumps the version and clears the old coupons so they are
        // never priced against the new selection.
        couponFetchJob?.cancel()
        val requestVersion = ++couponRequestVersion
        val requestedGoodTimeId = currCvmState.currGoodTimeWrap?.goodTime?.id
        // Package id and count are captured at request time, so a later change to either one also
        // marks the response as stale.
        val requestedCount = buyCount
        couponListResp = null
        isCouponLoading = true
        updateCouponLoadingState()
        updatePriceInfo()
        couponFetchJob = lifecycleScope.launch {
            try {
                val resp = httpCall2(false) {
                    fetchCouponResponse(this@ComboPurchaseDetailPopup, requestedGoodTimeId, requestedCount)
                }
                // A stale response is dropped without touching couponListResp.
                if (!isCurrentCouponRequest(requestVersion, requestedGoodTimeId, requestedCount)) return@launch
                // A failed response leaves couponListResp null, so the row falls back to the
                // no-coupon text.
                if (resp.isOk()) {
                    couponListResp = resp.data
                    // Preselects the server's recommendation, using availableIds when non-empty
                    // and otherwise the single availableId. For example, empty availableIds with
                    // availableId 7 selects only coupon 7.
                    val availableIds = couponListResp?.availableIds?.takeIf { it.isNotEmpty() }
                        ?: listOfNotNull(couponListResp?.availableId)
                    couponListResp?.couponList?.forEach { item ->
                        item.selected = item.id in availableIds
                    }
                }
            } finally {
                // A superseded request must not touch the loading state of the newer one
                if (isCurrentCouponRequest(requestVersion, requestedGoodTimeId, requestedCount)) {
                    // Because this sits in finally, it also runs when httpCall2 throws, so a
                    // current request can never leave the confirm button disabled.
                    isCouponLoading = false
                    updateCouponLoadingState()
                    updatePriceInfo()
                }
            }
        }
    }

    private fun isCurrentCouponRequest(
        requestVersion: Int,
        requestedGoodTimeId: Int?,
        requestedCount: Int,
    ): Boolean {
        // The version, package id and count must all still match for the request to count as
        // current.
        return requestVersion == couponRequestVersion
            && requestedGoodTimeId == currCvmState.currGoodTimeWrap?.goodTime?.id
            && requestedCount == buyCount
    }

    private fun updateCouponLoadingState() {
        // Disables and dims the confirm button for as long as coupons are loading.
        binding.btnConfirm.isEnabled = !isCouponLoading
        binding.btnConfirm.alpha = if (isCouponLoading) 0.65f else 1f
    }

    private fun getUnitPrice(): BigDecimal? {
        // The unit price is the package total for a quantity of one.
        return currCvmState.currGoodTimeWrap?.goodTime?.getTotalPrice(BigDecimal.ONE)
    }

    private fun getTotalPrice(): BigDecimal? {
        return currCvmState.currGoodTimeWrap?.goodTime?.getTotalPrice(BigDecimal.valueOf(buyCount.toLong()))
    }

    private fun getDeviceCount(): Int {
        // A null equipmentNumber counts as 1.
        return buyCount * (currCvmState.currGoodTimeWrap?.goodTime?.equipmentNumber ?: 1)
    }

    private fun formatPrice(value: BigDecimal?): String {
        // A null price becomes "¥--".
        return value?.let { StringUtils.getString(R.string.format_rmb, it) } ?: "¥--"
    }

    private fun startPaymentProcess() {
        // Payment is refused while coupons are recalculating, so the order never uses a price from
        // the previous selection.
        if (isCouponLoading) {
            ToastUtils.showShort("优惠券正在重新计算，请稍候")
            return
        }
        if (buyCount <= 0) {
            ToastUtils.showLong(R.string.wrong_good_count)
            return
        }
        // When the verifyStatus block runs, a paused package stops silently, a sold-out config
        // toasts and closes the sheet, and otherwise doPay runs.
        payManager.verifyStatus {
            if (isPauseBuy(currCvmState.currGoodTimeWrap?.goodTime)) return@verifyStatus
            if (isSellOut(currCvmState.currConfig)) {
                ToastUtils.showShort(R.string.insufficient_inventory)
                dismiss()
                return@verifyStatus
            }
            doPay()
        }
    }

    private fun doPay() {
        // A non-monthly package places no order.
        val monthly = currCvmState.currGoodTimeWrap as? GoodTimeWrap.Monthly ?: return
        lifecycleScope.launch {
            runCatching {
                // A missing good id or package id ends the coroutine without paying.
                val configId = currCvmState.currGoodId ?: return@launch
                val goodTimeId = monthly.goodTime.id ?: return@launch
                // Non-blank parts are joined with "-", so "A", null and "Month" give "A-Month". If
                // every part is blank, showContent or an empty string is used.
                val orderName = listOfNotNull(goodName, customGameName, monthly.goodTime.showContent)
                    .filter { it.isNotBlank() }
                    .joinToString("-")
                    .ifBlank { monthly.goodTime.showContent.orEmpty() }
                // The order sends the first selected coupon in couponId and couponUserId, and the
                // ids of every selected coupon in couponUserIds.
                val prepayInfoData = PrepayInfoData(
                    goodId = configId,
                    goodNum = buyCount,
                    goodTimeId = goodTimeId,
                    orderPrice = getFinalPrice()?.multiply(BigDecimal(100))?.setScale(0),
                    payType = payType.value,
                    couponId = getSelectedCoupon()?.couponId,
                    couponUserId = getSelectedCoupon()?.id,
                    couponUserIds = getSelectedCoupons().mapNotNull { it.id },
                    userGroupId = currCvmState.rememberGroupId,
                    goodsName = orderName,
                    configName = monthly.goodTime.showContent,
                )
                Reporter.fire(
                    REvent.ON_CLICK_CREATE_GOOD_BUY(
                        currCvmState.currConfig?.configName,
                        monthly.goodTime.showContent,
                        payType.value.toString(),
                        buyCount.toString()
                    )
                )
                payManager.getPay(payType).doPay(prepayInfoData)
            }.onFailure {
                Log.e(tag, "doPay failed: ${it.message}")
            }
        }
    }

    private fun observeMonthlyPayStatus() {
        // Observed with the popup as lifecycle owner, so updates stop when the sheet is destroyed.
        payManager.payStatue.observe(this) { statue ->
            Log.d(tag, "pay status = $statue")
            when (statue) {
                // A paid order starts createCloudPod, which posts its outcome back into this same
                // observer.
                PayStatue.ALIPAY_YES, PayStatue.WEIXIN_YES -> {
                    if (CvmActivity.IS_FROM_ACTIVITY) Reporter.fire(REvent.ON_EVENT_RESULT_PAY(GsonUtils.toJson(payManager.prepayInfoData), "1"))
                    ToastUtils.showLong(R.string.pay_success)
                    createCloudPod()
                }
                is PayStatue.CREATE_CLOUD_POD_YES, PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD, PayStatue.PAY_HOURLY_YES -> {
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    dismiss()
                    OnboardingManager.markFirstPadPending(null, null, currCvmState.currConfig?.configName)
                    goHome(currCvmState.currConfig?.configId)
                }
                // A failed pod creation still broadcasts and goes home, but skips the onboarding
                // mark.
                PayStatue.CREATE_CLOUD_POD_NO -> {
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    goHome(currCvmState.currConfig?.configId)
                }
                PayStatue.ALIPAY_NO, PayStatue.WEIXIN_NO -> {
                    if (CvmActivity.IS_FROM_ACTIVITY) Reporter.fire(REvent.ON_EVENT_RESULT_PAY(GsonUtils.toJson(payManager.prepayInfoData), "0"))
                    // A failed or cancelled payment withdraws the order of the chosen pay type.
                    lifecycleScope.launch {
                        unStockMonthlyPay()
                    }
                }
                else -> {}
            }
        }
    }

    private fun createCloudPod() {
        // Without a non-empty order id, nothing happens and no follow-up status is posted.
        val orderId = payManager.orderId.takeUnless { it.isNullOrEmpty() } ?: return
        lifecycleScope.launch {
            val success = payManager.getPay(payType).createCloudPod(orderId)
            // postValue hands the result to observeMonthlyPayStatus, which then closes the sheet
            // and navigates.
            payManager.payStatue.postValue(
                if (success) PayStatue.CREATE_CLOUD_POD_YES(orderId)
                else PayStatue.CREATE_CLOUD_POD_NO
            )
        }
    }

    private fun goHome(groupConfigId: Int? = null) {
        // Launched from the current top activity rather than hostActivity, and the config id is
        // passed as the group config.
        MainActivity.startMainActivityActivity(ActivityUtils.getTopActivity(), 0, groupQrcodeConfigId = groupConfigId)
        dismiss()
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        Log.d(tag, "onEventMessageReceive: $eventMessage")
        // Non-null messages go to a WxMessageReceiver built on this popup's PayManager, so its
        // status changes reach the observer above.
        WxMessageReceiver(payManager).onEventMessageReceive(eventMessage ?: return)
    }

    override fun onDestroy() {
        // Cancelling the coupon job and unregistering the subscriber stops callbacks from reaching
        // a destroyed view.
        couponFetchJob?.cancel()
        couponFetchJob = null
        sub?.unregister()
        sub = null
        super.onDestroy()
    }
}
