/*
 * Shows a bottom popup for renewing a set of devices: it loads renewal plans for mGoodId and
 * mConfigId and the device count, lets the user pick a plan, a pay method and coupons, and then
 * places a prepay order through the pay manager held by mPayContext. Plan selection drives the
 * flow: each new selection clears coupon choices, redraws the prices, re-quotes the plan price and
 * reloads coupons, and those async replies call updateUI again. Prices are not stored but derived
 * on demand from the selected plan's goodPrice, the device count and the coupons flagged selected
 * in couponListResp, so the screen, getFinalPrice and the order read the same numbers. The ids,
 * device list and name must be set, through the constructor or setData, before onCreate, because
 * setupRenew reads them there. Pay status changes observed from the pay manager close the popup on
 * success or release stock on cancel.
 */
package cn.elnonia.app.home.renew

import android.app.Activity
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.UsableCouponPopup
import cn.elnonia.app.create.adapter.GoodTimeAdapter2
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.databinding.DialogRenewalBinding
import cn.elnonia.app.databinding.ItemFooterExpandViewBinding
import cn.elnonia.app.dialog.AgreementConfirmDialog
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.pay.PayStatue
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.GetGoodPriceReq
import cn.elnonia.app.service.vo.GoodTime
import cn.elnonia.app.service.vo.PaymentPageCouponListReq
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.utils.ClickableSpan
import com.galtator.utils.ex.secondToDays
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.AppContext
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.InsetAwareBottomPopupView
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * Constructor values may be null and filled in later by setData; the size of mDeviceIds is the
 * unit count sent in the plan, coupon and price requests, where a null list is sent as no count or
 * as 0, while updateUI stops early when the list is null or empty.
 */
class RenewPayDialog(
    context: Activity,
    var mGoodId: Int? = null,
    var mConfigId: Int? = null,
    var mDeviceIds: List<String>? = null,
    private var mGoodName: String? = null,
) : InsetAwareBottomPopupView(context) {
    companion object {
        val TAG = "RenewPayDialog"
        /**
         * Number of plans shown while collapsed; the footer toggle also compares the adapter's
         * size with this value to tell whether the list is currently expanded.
         */
        private const val COLLAPSED_PLAN_COUNT = 3
        private const val EXPANDED_PLAN_SPAN_COUNT = 2
        /**
         * Expanded grid height is rows times this card height plus one gap between rows, e.g. 5
         * plans make 3 rows, so 3 × 152dp plus 2 × 12dp.
         */
        private const val PLAN_CARD_HEIGHT_DP = 152f
        private const val PLAN_CARD_WIDTH_DP = 150f
        private const val PLAN_ITEM_GAP_DP = 12f
        /**
         * Fixed height of the horizontal strip used while collapsed, slightly taller than one
         * card.
         */
        private const val PLAN_LIST_COLLAPSED_HEIGHT_DP = 170f
        /**
         * With this true, updateUI shows the coupon row as soon as a unit price exists; setupUI
         * hides the row until then.
         */
        private const val ENABLE_PAYMENT_COUPONS = true
    }

    /**
     * Bound in onCreate; reading it before that throws, since the lateinit property is not yet
     * set.
     */
    lateinit var mBindings: DialogRenewalBinding
    /**
     * Changed only by the two pay-method row click handlers; it picks the pay implementation in
     * createPaymentOrder and unlockStockAfterCancel and the pay bar label in updateUI.
     */
    var mPayType: PayType = PayType.ALIPAY
    /**
     * Created on first use; it owns the payManager whose payStatue is observed in setupRenew and
     * which verifies, orders and unlocks stock.
     */
    internal val mPayContext by lazy { PayContext(context) }
    /**
     * Registered in onCreate and unregistered in onDestroy; it shares mPayContext with the dialog.
     */
    private val mEventMessageReceiver by lazy { WeChatEventMessageReceiver(mPayContext) }
    /**
     * These two flags copy the last applyPayMethodConfig call, so isCurrentPayTypeAvailable judges
     * by the rows actually shown rather than by live config.
     */
    private var isWechatPayEnabled: Boolean = false
    private var isAlipayEnabled: Boolean = false
    /**
     * Replaced by the data of every fetchCoupons reply, including a bad one; the selected flags on
     * its items are the only record of which coupons are chosen, read by getSelectedCoupons and
     * rewritten by fetchCoupons, the coupon popup and plan changes.
     */
    private var couponListResp: PaymentPageCouponListResp? = null
    /**
     * Built once on first use: the link text is looked up inside the full sentence and the span
     * covers it from its first character to its end; tapping it opens the purchase agreement page
     * in WebViewActivity.
     */
    private val protocolText by lazy {
        val fullText = ResUtil.getString(R.string.vmos_vip)
        val linkText = ResUtil.getString(R.string.vmos_vip_purchase_agreement)
        val linkStartIndex = fullText.indexOf(linkText)
        val linkEndIndex = linkStartIndex + linkText.length
        val clickSpan = ClickableSpan(ResUtil.getColor(R.color.b1_color), false) {
            WebViewActivity.startWebViewActivity(
                AppContext.getContext(),
                StringUtils.getString(R.string.vmos_purchase_agreement),
                "https://agreement.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
            )
        }
        SpannableString.valueOf(fullText).apply {
            setSpan(clickSpan, linkStartIndex, linkEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Created lazily on first access. A plan tap moves the selection, and its callback clears
     * every coupon's selected flag before redrawing, so the new plan starts without coupons until
     * fetchCoupons preselects the server's available ids; then the price quote and coupon reload
     * start.
     */
    private val mListAdapter by lazy {
        GoodTimeAdapter2(R.layout.item_renew_good_time_monthly, true).apply {
            setOnItemClickListener { _, _, position ->
                Log.d(TAG, "套餐选择: position=$position")
                updateSelectedPosition(position) { newPosition, item ->
                    Log.d(TAG, "套餐切换: position=$newPosition item:$item")
                    couponListResp?.couponList?.forEach { it.selected = false }
                    updateUI()
                    fetchGoodPrice()
                    fetchCoupons()
                }
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_renewal

    /**
     * Caps the popup at 85% of the screen height, e.g. 1700 px on a 2000 px screen.
     */
    override fun getMaxHeight(): Int {
        return (ScreenUtils.getScreenHeight() * 0.85f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        // Must run before setupRenew and setupUI, which both use mBindings.
        mBindings = DialogRenewalBinding.bind(popupImplView)
        mEventMessageReceiver.register()
        setupRenew()
        setupUI()
    }

    /**
     * Only stores the values and returns the dialog for chaining; nothing is reloaded, so calling
     * it after onCreate does not refresh plans already requested.
     */
    fun setData(
        goodId: Int,
        configId: Int? = null,
        devices: List<String>? = null,
        goodName: String? = null
    ): RenewPayDialog {
        Log.d(TAG, "setData: goodId=$goodId, configId=$configId, deviceCount=${devices?.size}, goodName=$goodName")
        mGoodId = goodId
        mConfigId = configId
        mDeviceIds = devices
        mGoodName = goodName
        return this@RenewPayDialog
    }

    private fun setupUI() {
        Log.d(TAG, "setupUI")

        // 关闭按钮
        mBindings.ivClose.setOnClickListener {
            dismiss()
        }

        // 支付方式选择
        mBindings.llAlipay.setOnClickListener {
            Log.d(TAG, "onClick: 选择支付宝支付")
            mBindings.ivAlipay.isSelected = true
            mBindings.ivWeixin.isSelected = false
            mPayType = PayType.ALIPAY
            applyPayMethodRowBackgrounds()
            mBindings.tvPayBarMethod.text = StringUtils.getString(R.string.renew_figma_pay_bar_alipay)
        }

        mBindings.llWeixin.setOnClickListener {
            Log.d(TAG, "onClick: 选择微信支付")
            mBindings.ivAlipay.isSelected = false
            mBindings.ivWeixin.isSelected = true
            mPayType = PayType.WEIXIN
            applyPayMethodRowBackgrounds()
            mBindings.tvPayBarMethod.text = StringUtils.getString(R.string.renew_figma_pay_bar_wechat)
        }
        // Both rows start hidden; applyPayMethodConfig shows the WeChat row when config allows it,
        // and updateUI shows the coupon row once a unit price exists.
        mBindings.llWeixin.gone()
        mBindings.llCoupon.gone()

        // 获取配置并设置WX显示状态
        val config = VmosHelper.getCommonConfig()
        // First pass uses whatever config is cached: WeChat counts only when weChatPay is true,
        // while Alipay stays on unless aliPay is exactly false, so a missing config keeps Alipay
        // and drops WeChat.
        applyPayMethodConfig(
            wechatEnabled = config?.weChatPay == true,
            alipayEnabled = isAlipayEnabled()
        )
        // Second pass runs after a refresh when no config was cached, and re-applies the flags;
        // this can change the selected method a moment after the popup opens.
        lifecycleScope.launch {
            if (VmosHelper.getCommonConfig() == null) {
                VmosHelper.refreshCommonConfig()
            }
            applyPayMethodConfig(
                wechatEnabled = VmosHelper.isWechatPayEnabled(),
                alipayEnabled = isAlipayEnabled()
            )
        }

        // 设置协议文本
        setProtocolText(mBindings.tvAgree)

        // 优惠券选择
        mBindings.llCoupon.click {
            Log.d(TAG, "onClick: 点击优惠券选择")
            // The picker needs a selected plan with a GoodTime; without one the tap only logs.
            val selectGoodTimeWrap = mListAdapter.selectedPositionData
            if (selectGoodTimeWrap?.goodTime == null) {
                Log.w(TAG, "selectGoodTimeWrap or goodTime is null")
                return@click
            }
            // Describes the current plan to the coupon popup; days come from the plan's seconds
            // and money from goodPrice passed through toCloudVMOSBigDecimal, and either falls back
            // to "==" when missing.
            val holder = CvmStateHolder().apply {
                currGoodId = mGoodId
                currConfig = Config(id = mConfigId)
                currGoodTimeWrap =
                    GoodTimeWrap.Monthly(
                        day = selectGoodTimeWrap.goodTime?.goodTime?.secondToDays()?.toString() ?: "==",
                        money = selectGoodTimeWrap.goodTime?.goodPrice?.let { price ->
                            BigDecimal.valueOf(price.toLong())
                                .toCloudVMOSBigDecimal()
                                ?.toString()
                        } ?: "=="
                    ).apply {
                        recommendContent = selectGoodTimeWrap.recommendContent
                        goodTime = selectGoodTimeWrap.goodTime
                    }
            }
            // Dragging is off for the picker. Its callback sets each coupon's flag from the
            // returned ids, so coupons not returned are deselected, then redraws the prices.
            XPopup.Builder(context).enableDrag(false).asCustom(
                UsableCouponPopup(
                    context = context,
                    currCvmState = holder,
                    coupons = couponListResp?.couponList,
                    rawTotalPrice = getRawTotalPrice(),
                    onSelected = { selectedCoupons ->
                        Log.d(TAG, "优惠券选择回调: selectedCoupons=${selectedCoupons.map { it.id }}")
                        // 处理优惠券选择结果
                        val selectedIds = selectedCoupons.mapNotNull { it.id }.toSet()
                        couponListResp?.couponList?.forEach { t ->
                            t.selected = (selectedIds.contains(t.id))
                        }
                        updateUI()
                    }
                )
            ).show()
        }

        // 支付按钮
        mBindings.clPayNow.click(timeMillis = 3000L) {
            // Checks run in order: the chosen method must be available, then the agreement box
            // must be checked, and only then does payment start; an unchecked box opens a confirm
            // dialog instead, which continues the payment itself.
            Log.d(TAG, "onClick: 点击底部支付条")
            if (!isCurrentPayTypeAvailable()) {
                ToastUtils.showShort(R.string.renew_figma_pay_methods_hint_none)
                return@click
            }
            if (!mBindings.cbAgreement.isChecked) {
                Log.w(TAG, "未同意协议，显示协议确认弹窗")
                showAgreementConfirmDialog()
                return@click
            }
            startPaymentProcess()
        }
    }

    /**
     * Only an explicit false hides Alipay; a missing config or a missing flag leaves it enabled.
     */
    private fun isAlipayEnabled(): Boolean {
        return VmosHelper.getCommonConfig()?.aliPay != false
    }

    /**
     * Reads the cached flags from applyPayMethodConfig, so a method whose row is hidden is
     * refused.
     */
    private fun isCurrentPayTypeAvailable(): Boolean {
        return when (mPayType) {
            PayType.ALIPAY -> isAlipayEnabled
            PayType.WEIXIN -> isWechatPayEnabled
        }
    }

    /**
     * Default choice: WeChat when enabled and defaultPay equals its value, else Alipay when
     * enabled, else WeChat when enabled. With both off, neither icon is selected and mPayType
     * keeps its last value, which isCurrentPayTypeAvailable then refuses.
     */
    private fun applyPayMethodConfig(wechatEnabled: Boolean, alipayEnabled: Boolean) {
        isWechatPayEnabled = wechatEnabled
        isAlipayEnabled = alipayEnabled

        if (alipayEnabled) mBindings.llAlipay.visible() else mBindings.llAlipay.gone()
        if (wechatEnabled) mBindings.llWeixin.visible() else mBindings.llWeixin.gone()

        if (wechatEnabled && VmosHelper.getCommonConfig()?.defaultPay == PayType.WEIXIN.value) {
            // callOnClick runs the row's click listener, so defaults go through the same path that
            // sets type, icons, background and label.
            mBindings.llWeixin.callOnClick()
        } else if (alipayEnabled) {
            mBindings.llAlipay.callOnClick()
        } else if (wechatEnabled) {
            mBindings.llWeixin.callOnClick()
        } else {
            mBindings.ivAlipay.isSelected = false
            mBindings.ivWeixin.isSelected = false
            applyPayMethodRowBackgrounds()
        }
    }

    /**
     * Backgrounds follow the icons' selected state, not mPayType, so callers must update the icons
     * first.
     */
    private fun applyPayMethodRowBackgrounds() {
        mBindings.llAlipay.setBackgroundResource(
            if (mBindings.ivAlipay.isSelected) {
                R.drawable.bg_renew_method_row_selected
            } else {
                R.drawable.bg_renew_method_row_normal
            }
        )
        mBindings.llWeixin.setBackgroundResource(
            if (mBindings.ivWeixin.isSelected) {
                R.drawable.bg_renew_method_row_selected
            } else {
                R.drawable.bg_renew_method_row_normal
            }
        )
    }

    /**
     * 套餐Footer
     */
    private fun addTimeFooterExpandView(beanList: List<GoodTimeWrap>) {
        // Replaces any earlier footer with a single toggle. The toggle treats an adapter holding
        // more than COLLAPSED_PLAN_COUNT items as expanded: collapsing restores the first three in
        // the horizontal strip and re-runs updateUI, the price quote and the coupon load, while
        // expanding swaps in the whole list as a grid without new requests. Example: with 5 plans,
        // the first tap shows all 5 in 3 rows, the next tap shows 3 again.
        Log.d(TAG, "addTimeFooterExpandView: totalCount=${beanList.size}")
        mBindings.llRenewPlanFooter.removeAllViews()
        val footerViewBinding = ItemFooterExpandViewBinding.inflate(LayoutInflater.from(context))
        footerViewBinding.tvExpand.text = "查看更多套餐"
        footerViewBinding.tvExpand.setTextColor(ColorUtils.getColor(R.color.choose_config_section_subtitle))

        footerViewBinding.root.click {
            if (mListAdapter.data.size > COLLAPSED_PLAN_COUNT) {
                Log.d(TAG, "收起套餐列表，显示前${COLLAPSED_PLAN_COUNT}个")
                footerViewBinding.ivExpand.animate().rotation(0f).start()
                configureRenewPlanLayout(expanded = false, itemCount = COLLAPSED_PLAN_COUNT)
                // A new mutable copy of the first three replaces the data; the fetches that follow
                // read whatever plan selectedPositionData reports after the swap.
                mListAdapter.setNewInstance(beanList.take(COLLAPSED_PLAN_COUNT).toMutableList())
                updateUI()
                fetchGoodPrice()
                fetchCoupons()
                footerViewBinding.tvExpand.text = "查看更多套餐"
            } else {
                Log.d(TAG, "展开套餐列表，显示全部${beanList.size}个")
                footerViewBinding.ivExpand.animate().rotation(180f).start()
                // The full list size sizes the grid height, e.g. 5 plans give 3 rows.
                configureRenewPlanLayout(expanded = true, itemCount = beanList.size)
                mListAdapter.setList(beanList)
                footerViewBinding.tvExpand.text = "收起更多套餐"
            }
        }
        mBindings.llRenewPlanFooter.addView(footerViewBinding.root)
        mBindings.llRenewPlanFooter.visibility = VISIBLE
    }

    private fun setupRenew() {
        Log.d(TAG, "setupRenew: goodName=$mGoodName")
        mBindings.tvType.text = mGoodName
        refreshRenewHeaderCopy()
        mBindings.rvRenew.apply {
            adapter = mListAdapter
            itemAnimator = null
            isNestedScrollingEnabled = false
        }
        // Starts collapsed; the plan request later fills at most three items.
        configureRenewPlanLayout(expanded = false, itemCount = COLLAPSED_PLAN_COUNT)

        // 加载套餐时间列表
        lifecycleScope.launch {
            Log.d(TAG, "请求商品信息: goodId=$mGoodId, configId=$mConfigId, deviceCount=${mDeviceIds?.size}")
            // Each plan becomes a Monthly wrap with days taken from the plan's seconds and the raw
            // goodPrice as text; oldPrice is copied into oldGoodPrice on the GoodTime itself
            // before it is attached to the wrap.
            httpCall2 { goodInfoResponse(this@RenewPayDialog) }.apply {
                if (isOk()) {
                    Log.d(TAG, "商品信息请求成功: goodTimeListSize=${data?.goodTimeList?.size}")
                    // 转换为GoodTimeWrap列表
                    val goodTimeList = data?.goodTimeList?.map { time ->
                        GoodTimeWrap.Monthly(
                            day = time.goodTime?.secondToDays().toString(),
                            money = time.goodPrice.toString()
                        ).apply {
                            time.oldGoodPrice = time.oldPrice
                            goodTime = time
                            recommendContent = time.recommendContent
                        }
                    }
                    // A missing data object or list ends here, leaving the list empty, nothing
                    // selected and updateUI never called.
                    if (goodTimeList == null) {
                        Log.w(TAG, "goodTimes is null")
                        return@launch
                    }
                    Log.d(TAG, "解析商品时间列表: size=${goodTimeList.size} goodTimes:$goodTimeList")
                    // Example: 5 plans add the footer and show 3 in the strip; 2 plans remove any
                    // footer and show both.
                    if (goodTimeList.size > COLLAPSED_PLAN_COUNT) {
                        Log.d(TAG, "商品数量>${COLLAPSED_PLAN_COUNT}，添加展开按钮")
                        addTimeFooterExpandView(goodTimeList)
                    } else {
                        mBindings.llRenewPlanFooter.removeAllViews()
                        mBindings.llRenewPlanFooter.visibility = GONE
                    }
                    mListAdapter.setList(goodTimeList.take(COLLAPSED_PLAN_COUNT).toMutableList())
                    // Only a non-empty list selects index 0; that callback performs the first
                    // updateUI, price quote and coupon load.
                    if (goodTimeList.isNotEmpty()) {
                        Log.d(TAG, "默认选择第一个商品套餐")
                        mListAdapter.updateSelectedPosition(0) { _, _ ->
                            updateUI()
                            fetchGoodPrice()
                            fetchCoupons()
                        }
                    }
                } else {
                    // A failed plan request is only logged; the list stays empty.
                    Log.e(TAG, "商品信息请求失败: code=$code, msg=$msg")
                }
            }
        }

        // 监听支付状态
        mPayContext.payManager.payStatue.observe(this) {
            Log.d(TAG, "支付状态变化: $it")
            when (it) {
                PayStatue.ALIPAY_YES, PayStatue.WEIXIN_YES -> {
                    Log.i(TAG, "支付成功: payType=${if (it == PayStatue.ALIPAY_YES) "支付宝" else "微信"}")
                    completePayment()
                }
                is PayStatue.CREATE_CLOUD_POD_YES,
                PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD,
                PayStatue.PAY_HOURLY_YES -> {
                    Log.i(TAG, "云机创建成功或需要创建")
                    completePayment()
                }
                PayStatue.ALIPAY_NO, PayStatue.WEIXIN_NO -> {
                    Log.w(TAG, "支付取消: payType=${if (it == PayStatue.ALIPAY_NO) "支付宝" else "微信"}，解锁库存")
                    lifecycleScope.launch {
                        unlockStockAfterCancel()
                    }
                }
                else -> {
                    Log.d(TAG, "其他支付状态: $it")
                }
            }
        }
    }

    /**
     * Switches the plan list between a horizontal strip of 150dp cards with a fixed 170dp height
     * and a two-column grid whose height fits all rows.
     */
    private fun configureRenewPlanLayout(expanded: Boolean, itemCount: Int) {
        val spacing = SizeUtils.dp2px(PLAN_ITEM_GAP_DP)
        mBindings.rvRenew.apply {
            // All decorations are removed first, so switching modes never stacks two sets of gaps.
            while (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }
            if (expanded) {
                layoutManager = GridLayoutManager(context, EXPANDED_PLAN_SPAN_COUNT)
                addItemDecoration(RenewGridItemDecoration(EXPANDED_PLAN_SPAN_COUNT, spacing))
                // Ceiling division, e.g. 5 items give (5 + 1) / 2 = 3 rows, and the height adds 2
                // gaps; the coerce keeps 0 items from producing a negative gap count.
                val rowCount = (itemCount + EXPANDED_PLAN_SPAN_COUNT - 1) / EXPANDED_PLAN_SPAN_COUNT
                layoutParams = layoutParams.apply {
                    height = rowCount * SizeUtils.dp2px(PLAN_CARD_HEIGHT_DP) +
                        (rowCount - 1).coerceAtLeast(0) * spacing
                }
                // Item width is computed in a posted block so the RecyclerView's laid-out width is
                // used, e.g. 1000 px wide with no padding and a 36 px gap gives (1000 − 36) / 2 =
                // 482 px per card.
                post {
                    val itemWidth = (width - paddingStart - paddingEnd - spacing) / EXPANDED_PLAN_SPAN_COUNT
                    mListAdapter.setItemWidth(itemWidth)
                    mListAdapter.notifyDataSetChanged()
                }
            } else {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                addItemDecoration(RenewHorizontalItemDecoration(spacing))
                layoutParams = layoutParams.apply {
                    height = SizeUtils.dp2px(PLAN_LIST_COLLAPSED_HEIGHT_DP)
                }
                mListAdapter.setItemWidth(SizeUtils.dp2px(PLAN_CARD_WIDTH_DP))
                mListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The reply replaces couponListResp whatever its outcome. A bad reply or an empty list stops
     * without a redraw. A non-empty list is preselected from availableIds when that list has
     * entries, else from the single availableId, and every other coupon is deselected; e.g. empty
     * availableIds and availableId 7 select only the coupon with id 7.
     */
    private fun fetchCoupons() {
        Log.d(TAG, "fetchCoupons: goodId=$mGoodId, goodTimeId=${mListAdapter.selectedPositionData?.goodTime?.id}")
        lifecycleScope.launch {
            httpCall2 { couponResponse(this@RenewPayDialog) }.apply {
                couponListResp = data
                if (isBad() || couponListResp?.couponList?.isEmpty() == true) {
                    Log.w(TAG, "获取优惠券列表失败或为空: code=$code, msg=$msg")
                    return@apply
                } else {
                    Log.d(
                        TAG,
                        "获取优惠券列表成功: count=${couponListResp?.couponList?.size}, availableId=${couponListResp?.availableId}"
                    )
                    if (couponListResp?.couponList?.isEmpty() == false) {
                        val availableIds = couponListResp?.availableIds?.takeIf { it.isNotEmpty() }
                            ?: listOfNotNull(couponListResp?.availableId)
                        couponListResp?.couponList?.forEach { t ->
                            t.selected = (availableIds.contains(t.id))
                        }
                        updateUI()
                    }
                }
            }
        }
    }

    /**
     * Captures the GoodTime selected now; the request writes its quoted price into that same
     * object, even if the selection changes while it runs.
     */
    private fun fetchGoodPrice() {
        val goodTime = mListAdapter.selectedPositionData?.goodTime
        Log.d(TAG, "fetchGoodPrice: goodTimeId=${goodTime?.id}, deviceCount=${mDeviceIds?.size}")
        lifecycleScope.launch {
            fetchGoodPriceRequest(goodTime, this@RenewPayDialog)
        }
    }

    /**
     * A null device list counts as 0 in both strings.
     */
    private fun refreshRenewHeaderCopy() {
        val deviceCount = mDeviceIds?.size ?: 0
        mBindings.tvRenewSubtitle.text = StringUtils.getString(R.string.renew_figma_subtitle, deviceCount)
        mBindings.tvRenewSectionDevices.text =
            StringUtils.getString(R.string.renew_figma_pay_info_devices, deviceCount)
    }

    /**
     * 更新UI显示
     */
    private fun updateUI() {
        // Returns early when the device list is null or empty, leaving views as they were; a
        // missing unit price hides the pay bar and stops. Otherwise it fills unit price, quantity,
        // the coupon row, the amount and final totals and the pay bar label.
        Log.d(TAG, "updateUI")
        val count = mDeviceIds?.size ?: return
        if (count == 0) {
            Log.w(TAG, "updateUI count is zero")
            return
        }
        refreshRenewHeaderCopy()
        val unitPrice = mListAdapter.selectedPositionData?.goodTime?.goodPrice?.let {
            BigDecimal.valueOf(it.toLong())
        }
        Log.d(TAG, "updateUI: unitPrice=$unitPrice, count=$count")
        if (unitPrice == null) {
            Log.w(TAG, "unitPrice is null, 隐藏支付按钮")
            mBindings.clPayNow.gone()
            return
        }
        mBindings.clPayNow.visible()
        if (ENABLE_PAYMENT_COUPONS) {
            mBindings.llCoupon.visible()
        } else {
            mBindings.llCoupon.gone()
        }

        // 更新单价
        mBindings.tvPerPrice.text = StringUtils.getString(R.string.format_rmb, unitPrice.toCloudVMOSBigDecimal())

        // 更新数量
        mBindings.tvCount.text = "x$count"

        // 计算原始总价（金额 + 合计展示用）
        val originalTotal = getRawTotalPrice()
        Log.d(TAG, "updateUI: rawTotalPrice=$originalTotal")

        // 计算优惠
        val selectedCoupons = getSelectedCoupons()
        Log.d(TAG, "updateUI: selectedCoupons=${selectedCoupons.map { it.id }}")

        // 设置优惠券
        if (selectedCoupons.isEmpty()) {
            // 未选择优惠券时提示是否有可用优惠券
            val availableCouponCount = couponListResp?.couponList?.filter {
                it.canUsable(mGoodId, mConfigId, mListAdapter.selectedPositionData?.goodTime) &&
                    ((it.tryCalCondition(originalTotal)?.compareTo(BigDecimal(0)) ?: -1) >= 0)
            }
            if (availableCouponCount != null && couponListResp?.couponList?.isNotEmpty() == true) {
                if (availableCouponCount.isNotEmpty()) {
                    Log.d(TAG, "有可用优惠券: count=${availableCouponCount?.size}")
                    mBindings.tvCoupon.text = StringUtils.getString(R.string.have_coupon)
                    mBindings.tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
                } else {
                    // 统计未达到使用门槛的优惠券
                    val notEnoughCount = couponListResp?.couponList!!
                        .minus(availableCouponCount.toSet())
                        .count {
                            it.tryCalCondition(originalTotal) != null &&
                                it.tryCalCondition(originalTotal)!! < BigDecimal(0)
                        }
                    if (notEnoughCount > 0) {
                        mBindings.tvCoupon.text = StringUtils.getString(R.string.not_enough)
                        mBindings.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                    } else {
                        mBindings.tvCoupon.text = StringUtils.getString(R.string.no_coupon)
                        mBindings.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                    }
                }
            } else {
                Log.d(TAG, "没有可用优惠券")
                mBindings.tvCoupon.text = StringUtils.getString(R.string.no_coupon)
                mBindings.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
            }
        } else {
            // 计算优惠总金额
            val totalDiscount = selectedCoupons.fold(BigDecimal.ZERO) { acc, coupon ->
                acc.add(coupon.calDiscountPrice(originalTotal) ?: BigDecimal.ZERO)
            }

            val showCouponPriceText = "-￥$totalDiscount"
            Log.d(TAG, "已选择优惠券，优惠显示: $showCouponPriceText")
            mBindings.tvCoupon.text = showCouponPriceText
            mBindings.tvCoupon.setTextColor(ColorUtils.getColor(if (showCouponPriceText.isNotBlank()) R.color.red_primary else R.color.t2_color))
        }

        // 计算最终价格
        if (originalTotal != null) {
            var finalPrice = getFinalPrice()
            Log.d(TAG, "价格计算: rawTotal=$originalTotal, final=$finalPrice")
            mBindings.tvAmount.text = StringUtils.getString(R.string.format_rmb, originalTotal)
            mBindings.tvTotal.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: "")
            mBindings.tvPayable.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: "")
        }

        // The label is derived from mPayType on every redraw, so it matches the selected row.
        mBindings.tvPayBarMethod.text = StringUtils.getString(
            if (mPayType == PayType.ALIPAY) {
                R.string.renew_figma_pay_bar_alipay
            } else {
                R.string.renew_figma_pay_bar_wechat
            }
        )
        applyPayMethodRowBackgrounds()
    }

    /**
     * 获取原始总价（未减优惠）
     */
    private fun getRawTotalPrice(): BigDecimal? {
        // Unit price times the device count, then passed through toCloudVMOSBigDecimal, e.g.
        // goodPrice 3000 and 2 devices multiply to 6000 before conversion; null when no plan or
        // price is selected. Coupons and getFinalPrice work on this converted value.
        return (mListAdapter.selectedPositionData?.goodTime?.goodPrice?.let {
            BigDecimal.valueOf(it.toLong()).multiply(
                mDeviceIds?.size?.let { deviceCount -> BigDecimal.valueOf(deviceCount.toLong()) }
            )?.toCloudVMOSBigDecimal()
        }).apply {
            Log.d(TAG, "getRawTotalPrice: $this")
        }
    }

    /**
     * 获取最终支付价格
     */
    internal fun getFinalPrice(): BigDecimal? {
        // Each coupon's discount is computed against the whole raw total, not against what remains
        // after earlier coupons, and the discounts are summed.
        val rawTotal = getRawTotalPrice() ?: return null
        val selectedCoupons = getSelectedCoupons()
        val totalDiscount = selectedCoupons.fold(BigDecimal.ZERO) { acc, coupon ->
            acc.add(coupon.calDiscountPrice(rawTotal) ?: BigDecimal.ZERO)
        }

        // A zero or negative sum returns the raw total unchanged, so the floor below applies only
        // when a discount exists.
        if (totalDiscount.compareTo(BigDecimal.ZERO) <= 0) {
            return rawTotal
        }

        val finalPrice = rawTotal.subtract(totalDiscount)
        Log.d(TAG, "getFinalPrice: raw=$rawTotal, discount=$totalDiscount, final=$finalPrice")
        // The result never drops below 0.01, e.g. 20.00 − 25.00 = −5.00 becomes 0.01, while 20.00
        // − 5.00 stays 15.00; BigDecimal comparison ignores scale, so 0.010 also becomes 0.01.
        val result = if (finalPrice <= BigDecimal("0.01")) {
            Log.d(TAG, "最终价格低于1分，调整为1分")
            BigDecimal("0.01")
        } else {
            finalPrice
        }
        return result
    }

    // 获取首个选中的优惠券
    internal fun getSelectedCoupon(): CouponItem? {
        // The first selected coupon in couponList order; createPaymentOrder sends it as the single
        // couponId and couponUserId.
        return getSelectedCoupons().firstOrNull()
    }

    // 获取所有选中的优惠券
    internal fun getSelectedCoupons(): List<CouponItem> {
        // No response or no list gives an empty list, so callers need no null checks.
        return couponListResp?.couponList?.filter { it.selected } ?: emptyList()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        mEventMessageReceiver.unregister()
        super.onDestroy()
    }

    private fun goHome() {
        Log.d(TAG, "goHome: 返回主页")
        // Opens MainActivity with currentIndex 0 from the popup's context when it is an Activity,
        // else from the top activity, and then finishes the context activity if it is one.
        val activity = context as? Activity ?: ActivityUtils.getTopActivity()
        MainActivity.startMainActivityActivity(activity, currentIndex = 0)
        (context as? Activity)?.finish()
    }

    /**
     * Several success statuses may arrive; this flag lets the toast, the event, the dismiss and
     * the navigation happen once per dialog instance.
     */
    private var paymentCompleted = false

    private fun completePayment() {
        if (paymentCompleted) return
        paymentCompleted = true

        ToastUtils.showLong(R.string.pay_success)
        // The createCvmSuccess event is posted before the popup closes and navigates.
        GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
        dismiss()
        goHome()
    }

    /**
     * A null view is ignored; LinkMovementMethod is what lets the ClickableSpan in protocolText
     * receive taps.
     */
    private fun setProtocolText(textView: TextView?) {
        Log.d(TAG, "setProtocolText")
        textView
            ?.apply {
                movementMethod = LinkMovementMethod.getInstance()
                setHintTextColor(ResUtil.getColor(R.color.transparent_color))
            }
            ?.also { it.text = protocolText }
    }

    /**
     * 显示协议确认弹窗
     */
    private fun showAgreementConfirmDialog() {
        // Agreeing checks the box and goes straight into startPaymentProcess; the pay-method check
        // was already passed before this dialog opened.
        Log.d(TAG, "showAgreementConfirmDialog: 显示协议确认弹窗")
        XPopup.Builder(context)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .asCustom(AgreementConfirmDialog(context, {

                Log.d(TAG, "用户同意协议，继续支付流程")
                mBindings.cbAgreement.isChecked = true
                startPaymentProcess()
            }))
            .show()
    }

    /**
     * 开始支付流程
     */
    private fun startPaymentProcess() {
        // Nothing happens until verifyStatus calls onVerifyOK; the selected adapter item is read
        // at that moment, a missing item stops after logging, and the report event fires before
        // the order coroutine starts.
        Log.d(TAG, "startPaymentProcess: 开始支付流程")

        // 获取选中的套餐信息
        mPayContext.payManager.verifyStatus(
            onVerifyOK = {
                val position = mListAdapter.selectedPosition
                val item = mListAdapter.getItemOrNull(position)

                if (item == null) {
                    Log.e(TAG, "startPaymentProcess: item is null")
                    return@verifyStatus
                }

                Log.d(TAG, "支付信息: goodName=$mGoodName, goodId=$mGoodId, payType=$mPayType, position=$position")
                Reporter.fire(REvent.ON_CLICK_RENEW_BUY(mGoodName, mGoodId.toString(), mPayType.toString()))
                lifecycleScope.launch {
                    createPaymentOrder(item)
                }
            }
        )
    }

    /** 续费商品的套餐列表（按续费台数） */
    private suspend fun ApiService.goodInfoResponse(dialog: RenewPayDialog) =
        getCloudMonthGoodById(dialog.mGoodId, dialog.mConfigId, dialog.mDeviceIds?.size)

    /** 续费可用优惠券，按选中套餐与续费台数筛选 */
    private suspend fun ApiService.couponResponse(dialog: RenewPayDialog) =
        paymentPageCouponListNew(
            PaymentPageCouponListReq(
                business = CouponItem.Business.BuyCVM.value,
                pageSize = 10,
                goodsId = dialog.mGoodId,
                goodsTimeId = dialog.mListAdapter.selectedPositionData?.goodTime?.id,
                unitCount = dialog.mDeviceIds?.size ?: 0
            )
        )

    /**
     * 按续费台数询价；成功后写回套餐单价并刷新，失败时保留原价。
     */
    private suspend fun fetchGoodPriceRequest(goodTime: GoodTime?, dialog: RenewPayDialog) {
        // A null plan sends no request. Only a successful reply carrying a price overwrites
        // goodPrice on the shared GoodTime, so later totals and the order use the quoted price.
        goodTime ?: return
        val resp = httpCall2(false) {
            getGoodPrice(
                GetGoodPriceReq(
                    goodId = dialog.mGoodId,
                    goodTimeId = goodTime.id,
                    goodNum = dialog.mDeviceIds?.size ?: 0,
                    equipmentIds = dialog.mDeviceIds,
                )
            )
        }
        if (resp.isOk() && resp.data?.goodPrice != null) {
            goodTime.goodPrice = resp.data?.goodPrice
            dialog.updateUI()
        }
    }

    /** 取消支付后撤回已下的订单，释放库存 */
    private suspend fun unlockStockAfterCancel() {
        // Uses the pay implementation for mPayType as it is when the cancel arrives.
        mPayContext.payManager.getPay(mPayType).unStock()
    }

    /**
     * 为选中的设备下续费订单并拉起支付。
     */
    private suspend fun createPaymentOrder(item: GoodTimeWrap) {
        // A null device list becomes empty, giving goodNum 0 and an empty equipmentId; a plan
        // without an id ends without ordering.
        val devices = mDeviceIds.orEmpty()
        val goodTimeId = item.goodTime.id ?: return
        // orderPrice is the final price times 100 at scale 0, e.g. 15.00 becomes 1500; setScale(0)
        // has no rounding mode here, so the price must have at most two decimals. Device ids are
        // joined with commas, e.g. a and b become "a,b"; every selected coupon id also goes into
        // couponUserIds.
        val data = PrepayInfoData(
            goodId = mGoodId,
            goodNum = devices.size,
            goodTimeId = goodTimeId,
            orderPrice = getFinalPrice()?.multiply(BigDecimal(100))?.setScale(0),
            payType = mPayType.value,
            equipmentId = devices.joinToString(","),
            couponId = getSelectedCoupon()?.couponId,
            couponUserId = getSelectedCoupon()?.id,
            couponUserIds = getSelectedCoupons().mapNotNull { it.id },
            goodsName = mGoodName,
            configName = item.goodTime.showContent,
        )
        // The outcome returns through payStatue, observed in setupRenew.
        mPayContext.payManager.getPay(mPayType).doPay(data)
    }

    /**
     * Adds a right gap to every column but the last and a bottom gap to every row but the last, so
     * the grid has gaps only between cards.
     */
    private class RenewGridItemDecoration(
        private val spanCount: Int,
        private val spaceSize: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            val column = position % spanCount
            val row = position / spanCount
            // Example: 5 items in 2 columns make 3 rows; item 4 is column 0 of row 2, so it gets a
            // right gap but no bottom gap.
            val rows = (state.itemCount + spanCount - 1) / spanCount
            if (column < spanCount - 1) {
                outRect.right = spaceSize
            }
            if (row < rows - 1) {
                outRect.bottom = spaceSize
            }
        }
    }

    /**
     * Adds a right gap after each card but the last, so 3 cards get 2 gaps.
     */
    private class RenewHorizontalItemDecoration(
        private val spaceSize: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Views being removed have no adapter position and get no offset.
            if (position == RecyclerView.NO_POSITION) return
            if (position < state.itemCount - 1) {
                outRect.right = spaceSize
            }
        }
    }
}
