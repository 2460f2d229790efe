/*
 * Runs an inline purchase card inside rootView. It fills a grid of purchase periods, and when one
 * is picked (by tap, or the first item by default) it loads a per-order count limit, resets the
 * count to 1, redraws prices, payment rows and coupons, and rewires the confirm button. Monthly
 * periods are paid with PayType.ALIPAY or PayType.WEIXIN and optional coupons, or preordered when
 * the config is sold out; hourly periods are paid from the account balance through
 * cvmViewModel.payHourly. The shared state in mCount, mPayType, couponListResp and
 * currCvmState.currGoodTimeWrap feeds refreshUI, which recomputes every label, while two LiveData
 * observers, registered once, route payment results onward.
 */
package cn.elnonia.app.create.cvm.fragment

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.UsableCouponPopup
import cn.elnonia.app.create.adapter.GoodTimeAdapter
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.adapter.setupGoodTimeGrid
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.create.cvm.PurchaseGroupSelectActivity
import cn.elnonia.app.create.preorder.PreorderConfirmView
import cn.elnonia.app.create.preorder.PreorderListActivity
import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.dialog.AgreementConfirmDialog
import cn.elnonia.app.helper.VmosHelper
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
import cn.elnonia.app.widget.NumberEditView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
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
import com.galtator.utils.ex.isFirstExecutionPreorder
import com.galtator.utils.ex.onInsufficientInventory
import com.galtator.utils.ex.onPauseBuy
import com.galtator.utils.ex.onPreorder
import com.galtator.utils.ex.setFirstExecutionPreorder
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.AppContext
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils
import com.britenia.baseview.MessageAlertDialog
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * Holds no view references of its own apart from cardView. Every widget is looked up through
 * rootView when needed, so a missing inline_* id turns the related step into a no-op through the
 * ?. calls. The internal members are read by the helper functions that receive this object, such
 * as onCreateCloudPodYes and retryPayStatue.
 */
class InlinePurchaseHelper(
    internal val activity: Activity,
    private val lifecycleOwner: LifecycleOwner,
    internal val rootView: View,
    internal val currCvmState: CvmStateHolder,
    private val cvmViewModel: NewCvmModel,
    internal val payManager: PayManager
) {

    private val TAG = "InlinePurchaseHelper"

    /**
     * Fixed to true, so coupon fetching, the coupon row and coupon selection are all active; the
     * checks on this flag in fetchCoupon, getSelectedCoupons and updateMonthlyUI switch the coupon
     * paths as a group.
     */
    internal val enablePaymentCoupons = true

    /**
     * Resolved on the first setupInlinePurchase call; until then it is null, so show and hide do
     * nothing.
     */
    private var cardView: LinearLayout? = null

    /**
     * Created on first access, which happens in setupInlinePurchase when it is attached to the
     * grid.
     */
    private val goodTimeAdapter: GoodTimeAdapter by lazy {
        GoodTimeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                updateSelectIndex(position)
                val wrap = getItem(position)
                // Tapping the period that is already current only moves the highlight;
                // nonCustomized runs only on a change, so a repeat tap does not reset the count,
                // coupons or limit.
                if (currCvmState.currGoodTimeWrap != wrap) {
                    currCvmState.currGoodTimeWrap = wrap
                    nonCustomized(wrap)
                }
            }
        }
    }

    /**
     * Last coupon response from fetchCoupon. The CouponItem.selected flags inside it decide which
     * coupons are applied: getSelectedCoupons reads them, and the popup callback, the count
     * listener and fetchCoupon rewrite them.
     */
    private var couponListResp: PaymentPageCouponListResp? = null

    /**
     * Starts false, so updateMonthlyUI hides the WeChat row until the asynchronous check in
     * setupOther returns and triggers another refreshUI.
     */
    private var isWechatPayEnabled = false

    /**
     * setupOther runs on every period change; this flag keeps the two payment observers from being
     * added again, which would make each result handler fire once per added observer.
     */
    private var payObserversAdded = false

    /**
     * Entry point; call it before show. A repeat call replaces the grid contents and applies the
     * first period again. With an empty list the grid is emptied, but currGoodTimeWrap keeps its
     * earlier value and no prices or listeners are set up for a period.
     */
    fun setupInlinePurchase(goodName: String?, goodTimeWrapList: List<GoodTimeWrap>) {
        if (cardView == null) {
            cardView = rootView.findViewById(R.id.cardInlinePurchase)
        }
        // Stored before nonCustomized runs below, because the report event fired there reads
        // goodName.
        this.goodName = goodName

        rootView.findViewById<TextView>(R.id.inline_config_name)?.apply {
            text = currCvmState.currConfig?.configName
        }

        rootView.findViewById<RecyclerView>(R.id.inline_rv_renew)?.apply {
            setupGoodTimeGrid()
            adapter = goodTimeAdapter
        }
        goodTimeAdapter.setNewInstance(goodTimeWrapList.toMutableList())
        // Index 0 is highlighted even for an empty list; the guard below limits the state change
        // to non-empty lists.
        goodTimeAdapter.updateSelectIndex(0)

        if(goodTimeWrapList.isNotEmpty()){
            currCvmState.currGoodTimeWrap = goodTimeWrapList[0]
            nonCustomized(goodTimeWrapList[0])
        }

        initGroupSelectionUi()
    }

    private var goodName: String? = null

    /**
     * Applies a newly chosen period. The synchronous part resets mCount to 1, redraws the card and
     * rewires listeners. The launched coroutines then fetch the count limit and the coupons and
     * redraw once more when their responses arrive.
     */
    private fun nonCustomized(goodTimeWrap: GoodTimeWrap){
        when (goodTimeWrap) {
            is GoodTimeWrap.Monthly -> {
                Reporter.fire(
                    REvent.ON_CLICK_CREATE_GOOD_CHOOSE(
                        goodName,
                        currCvmState.currConfig?.configName,
                        goodTimeWrap.goodTime.showContent)
                )
                lifecycleOwner.lifecycleScope.launch {
                    // The two branches differ only in which config request they issue. A missing
                    // or non-numeric configValue falls back to a limit of 10: for example "5"
                    // gives 5, and "abc" or null gives 10.
                    val response = httpCall2(false, monthlyConfigResp())

                    val config = response.data

                    val max = config?.configValue?.toIntOrNull() ?: 10
                    updateMaxBuyCountUI(max, goodTimeWrap)

                    // updateMaxBuyCountUI has installed the listener by this point; if the editor
                    // reports this value, the listener returns early because mCount is already 1.
                    rootView.findViewById<NumberEditView>(R.id.inline_number_editor)?.setNumber(1)
                }
            }

            is GoodTimeWrap.Hourly -> {
                Reporter.fire(
                    REvent.ON_CLICK_CREATE_GOOD_CHOOSE(
                    goodName,
                    currCvmState.currConfig?.configName,
                    goodTimeWrap.goodTime.showContent)
                )

                lifecycleOwner.lifecycleScope.launch {
                    val response = httpCall2(false, hourlyConfigResp())

                    val config = response.data

                    val max = config?.configValue?.toIntOrNull() ?: 10
                    updateMaxBuyCountUI(max, goodTimeWrap)

                    rootView.findViewById<NumberEditView>(R.id.inline_number_editor)?.setNumber(1)
                }
            }
        }

        // The count is reset before the limit request returns, so refreshUI below computes prices
        // for a quantity of 1.
        mCount = 1
        rootView.findViewById<TextView>(R.id.inline_tv_vm_count)?.apply {
            // The device count is mCount times equipmentNumber, for example 1 × 2 = 2; a null
            // equipmentNumber shows 0.
            text = "${mCount * (goodTimeWrap.goodTime?.equipmentNumber ?: 0)}台云机"
        }

        refreshUI(goodTimeWrap)

        setupOther(goodTimeWrap)

        // fetchCoupon replaces couponListResp for this period and redraws the card when the new
        // list arrives.
        if(enablePaymentCoupons){
            lifecycleOwner.lifecycleScope.launch {
                fetchCoupon(goodTimeWrap)
            }
        }
    }

    /**
     * Rewires the payment-row, coupon-row and confirm-button handlers for the given period.
     * setOnClickListener replaces any earlier listener, so those closures hold the latest
     * goodTimeWrap.
     */
    private fun setupOther(goodTimeWrap: GoodTimeWrap){
        rootView.findViewById<View>(R.id.inline_ll_alipay)?.setOnClickListener {
            rootView.findViewById<View>(R.id.inline_iv_alipay)?.isSelected = true
            rootView.findViewById<View>(R.id.inline_iv_weixin)?.isSelected = false
            mPayType = PayType.ALIPAY
        }

        rootView.findViewById<View>(R.id.inline_ll_weixin)?.setOnClickListener {
            rootView.findViewById<View>(R.id.inline_iv_alipay)?.isSelected = false
            rootView.findViewById<View>(R.id.inline_iv_weixin)?.isSelected = true
            mPayType = PayType.WEIXIN
        }

        // The balance row only marks itself selected and never changes mPayType; the hourly branch
        // of doAddPay does not read mPayType.
        rootView.findViewById<View>(R.id.inline_ll_yundou)?.setOnClickListener {
            rootView.findViewById<View>(R.id.inline_iv_yundou)?.isSelected = true
        }

        rootView.findViewById<View>(R.id.inline_tv_go_charge)?.click {
            MyBeansActivity.startMyBeansActivity(activity)
        }

        // Each setup resets the payment method to PayType.ALIPAY by simulating a tap, which also
        // keeps the two radio icons in step with mPayType.
        rootView.findViewById<View>(R.id.inline_ll_alipay)?.performClick()

        lifecycleOwner.lifecycleScope.launch {
            // Asynchronous check; until it returns, isWechatPayEnabled keeps its earlier value.
            isWechatPayEnabled = VmosHelper.isWechatPayEnabled()

            // Falls back to the Alipay row when WeChat was chosen but is disabled, so mPayType
            // does not stay on a row that updateMonthlyUI hides.
            if (!isWechatPayEnabled && mPayType == PayType.WEIXIN) {
                rootView.findViewById<View>(R.id.inline_ll_alipay)?.performClick()
            }

            // Redraws only if the user has not switched periods while the check ran, so a late
            // result does not overwrite the card of a newer period.
            if (currCvmState.currGoodTimeWrap == goodTimeWrap) {
                refreshUI(goodTimeWrap)
            }
        }

        if(enablePaymentCoupons){
            rootView.findViewById<View>(R.id.inline_ll_coupon)?.click {
                // The popup receives copies, so selection changes made inside it do not touch
                // couponListResp until the callback below applies them.
                val couponList = couponListResp?.couponList?.map { it.copy() }?.toMutableList()
                XPopup.Builder(activity)
                    .asCustom(
                        UsableCouponPopup(
                            activity,
                            currCvmState,
                            couponList,
                            getRawTotalPrice()
                        ) { items ->
                            val ids = items.mapNotNull { it.id }.toSet()
                            // Applies the popup result by id: coupons whose id is in the returned
                            // set become selected and all others are cleared. For example, ids {7}
                            // over coupons 5 and 7 selects only 7.
                            couponListResp?.couponList?.forEach { coupon ->
                                coupon.selected = ids.contains(coupon.id)
                            }
                            refreshUI(goodTimeWrap)
                        }
                    )
                    .show()
            }
        }

        // Confirm checks run in order. A count of zero or less is rejected, and a monthly period
        // also needs the agreement box checked: otherwise the agreement dialog opens and continues
        // from there. Only after both checks does startPaymentProcess run.
        rootView.findViewById<AppCompatButton>(R.id.inline_btn_confirm)
            ?.click(3000L) {
                if (mCount <= 0) {
                    ToastUtils.showLong(R.string.wrong_good_count)
                    return@click
                }

                val checkBox = rootView.findViewById<CheckBox>(R.id.inline_cb_agreement)
                // Hourly periods skip the agreement check entirely.
                if (currCvmState.currGoodTimeWrap is GoodTimeWrap.Monthly && (checkBox?.isChecked != true)) {
                    showAgreementConfirmDialog()
                    return@click
                }

                startPaymentProcess()
            }

        // Both observers are bound to lifecycleOwner, so LiveData drops them when that owner is
        // destroyed.
        if (!payObserversAdded) {
            payObserversAdded = true
            observeHourlyPayStatue()

            observeMonthlyPayStatue()
        }
    }

    /**
     * Handles every payStatue value posted by payManager, including PAY_HOURLY_YES. A successful
     * Alipay or WeChat payment either goes to the preorder list (sold-out config) or triggers
     * createCloudPod, whose outcome is posted back to the same LiveData and handled by the second
     * branch. Failures report a result and hand off to retryPayStatue.
     */
    private fun observeMonthlyPayStatue() {
        payManager.payStatue.observe(lifecycleOwner) { statue ->
            Log.d(TAG, statue.toString())

            when (statue) {
                PayStatue.ALIPAY_YES, PayStatue.WEIXIN_YES -> {
                    // The result event is reported only when CvmActivity.IS_FROM_ACTIVITY is set;
                    // "1" is sent here on success and "0" in the failure branch.
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        val json = GsonUtils.toJson(payManager.prepayInfoData)
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(json, "1"))
                    }

                    ToastUtils.showLong(R.string.pay_success)
                    // Sold-out state is read when the result arrives. In that case the flow posts
                    // PREORDER_SUCCESS, returns to the main screen and then opens
                    // PreorderListActivity.
                    if (isSellOut(currCvmState.currConfig)) {
                        GlobalEventBus.getInstance().publisher.post(EventMessage("PREORDER_SUCCESS"))
                        goHome()
                        activity.startActivity(
                            Intent(
                                activity,
                                PreorderListActivity::class.java
                            )
                        )
                    } else {
                        createCloudPod()
                    }
                }

                is PayStatue.CREATE_CLOUD_POD_YES,
                PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD,
                PayStatue.PAY_HOURLY_YES -> {
                    // All three statuses broadcast createCvmSuccess first. Only
                    // CREATE_CLOUD_POD_YES, which carries the order number, goes to
                    // onCreateCloudPodYes; the other two go straight home.
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))

                    if (statue is PayStatue.CREATE_CLOUD_POD_YES) {
                        lifecycleOwner.lifecycleScope.launch { onCreateCloudPodYes(this@InlinePurchaseHelper, statue)  }
                    } else goHome()
                }

                PayStatue.ALIPAY_NO, PayStatue.WEIXIN_NO -> {
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        val json = GsonUtils.toJson(payManager.prepayInfoData)
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(json, "0"))
                    }

                    // retryPayStatue receives this helper, so it can use its internal members such
                    // as payManager and activity.
                    lifecycleOwner.lifecycleScope.launch { retryPayStatue(this@InlinePurchaseHelper) }
                }

                else -> {}
            }
        }
    }

    private fun observeHourlyPayStatue() {
        // payHourlyL carries integer codes produced around cvmViewModel.payHourly. 1015 opens a
        // dialog that offers recharge through MyBeansActivity, 1017 shows an out-of-stock toast,
        // and any other value is ignored here.
        cvmViewModel.payHourlyL.observe(lifecycleOwner) {
            when (it) {
                1015 -> {
                    MessageAlertDialog(activity)
                        .setMessage(R.string.home_cvm_boot_failure_by_vbean_not_enough)
                        .setDialogTitle(R.string.home_cvm_boot_failure)
                        .setCancelClickListener(R.string.commons_cancel, null)
                        .setConfirmClickListener(
                            R.string.go_recharge
                        ) { dialog, _ ->
                            MyBeansActivity.startMyBeansActivity(activity)
                            dialog.dismissDialog()
                        }
                        .showDialog()
                }

                1017 -> ToastUtils.showLong(R.string.commons_cvm_out_of_stock)
            }
        }
    }

    /**
     * Starts MainActivity from whatever activity is on top at that moment, with 0 as the second
     * argument.
     */
    internal fun goHome() {
        MainActivity.startMainActivityActivity(ActivityUtils.getTopActivity(), 0)
    }

    /**
     * Needs payManager.orderId from the finished payment. With a null or empty id nothing is
     * posted, so the flow ends after the pay-success toast. postValue delivers the outcome to
     * observeMonthlyPayStatue on the main thread.
     */
    private fun createCloudPod(){
        val orderNo = payManager.orderId
        if(!orderNo.isNullOrEmpty()){
            lifecycleOwner.lifecycleScope.launch {
                val created = payManager.getPay(mPayType).createCloudPod(orderNo)
                payManager.payStatue.postValue(
                    if (created) PayStatue.CREATE_CLOUD_POD_YES(orderNo) else PayStatue.CREATE_CLOUD_POD_NO
                )
            }
        }
    }

    /**
     * While isFirstExecutionPreorder returns true, a confirm tap only shows the confirmation popup
     * and places no order. The popup callback sets the flag, so a later confirm tap reaches the
     * request below.
     */
    private fun doPreorderPay() {
        if (isFirstExecutionPreorder()) {
            showPreorderDialog()
        } else {
            lifecycleOwner.lifecycleScope.launch {
                val goodTimeWrap = currCvmState.currGoodTimeWrap
                // Preorders are monthly only; startPaymentProcess already stops hourly periods. A
                // missing goodId ends silently, and a missing price or id ends with a log line.
                if (goodTimeWrap !is GoodTimeWrap.Monthly) return@launch
                val goodId = currCvmState.currGoodId ?: return@launch
                val loader = goodTimeWrap.goodTime
                val price = loader.goodPrice ?: run {
                    Log.w("Utils", "Warning: loader.goodPrice is null.")
                    return@launch
                }

                val id = loader.id ?: run {
                    Log.w(TAG, "doPreorderPay id is null.")
                    return@launch
                }

                // The amount sent is goodPrice × mCount with no coupon applied, for example 30 × 2
                // = 60, and mPayType.value is sent as a string.
                val orderData = CreatePreorderRequest(
                    goodId,
                    mCount,
                    id,
                    price * mCount,
                    null,
                    mPayType.value.toString()
                )
                payManager.getPay(mPayType).createPreorder(orderData)
            }
        }
    }


    /**
     * The popup is destroyed on dismiss; confirming it calls setFirstExecutionPreorder, which
     * changes how the next doPreorderPay call behaves.
     */
    private fun showPreorderDialog() {
        XPopup.Builder(activity)
            .dismissOnTouchOutside(true)
            .isDestroyOnDismiss(true)
            .asCustom(
                PreorderConfirmView(activity) {
                    setFirstExecutionPreorder()
                }
            )
            .show()
    }

    /**
     * Current payment method. It is reset to ALIPAY by each setupOther run and read by doAddPay,
     * doPreorderPay and createCloudPod.
     */
    private var mPayType = PayType.ALIPAY
    /**
     * Order quantity used by every price calculation. It is reset to 1 on each period change,
     * updated by the number editor listener, and kept internal so that helpers receiving this
     * object can read it.
     */
    internal var mCount = 1

    /**
     * First shows the full monthly layout (payment rows, amount, coupon and total rows), then
     * adjusts it for one of three states: paused, sold out (preorder, price rows hidden) or normal
     * sale. The amount row shows the raw getTotalPrice result for mCount; the payable and total
     * rows show the coupon-adjusted getFinalPrice.
     */
    private fun updateMonthlyUI(goodTimeWrap: GoodTimeWrap.Monthly) {
        val btn = rootView.findViewById<AppCompatButton>(R.id.inline_btn_confirm)

        val loader = goodTimeWrap.goodTime
        // The per-unit price is set only when getTotalPrice for a quantity of 1 returns a value;
        // otherwise the label keeps its previous text.
        val perPrice = loader.getTotalPrice(BigDecimal.valueOf(1))
        if (perPrice != null) {
            rootView.findViewById<TextView>(R.id.inline_tv_per_price)?.text =
                StringUtils.getString(R.string.format_rmb, perPrice)
        }

        rootView.findViewById<View>(R.id.inline_ll_alipay)?.visible()
        rootView.findViewById<View>(R.id.inline_ll_weixin)?.visibleOrGone(isWechatPayEnabled)
        rootView.findViewById<View>(R.id.inline_ll_yundou)?.gone()
        // Deselecting the balance row makes fetchCoupon ask for BuyCVM coupons while a monthly
        // period is shown.
        rootView.findViewById<View>(R.id.inline_ll_yundou)?.isSelected = false
        rootView.findViewById<View>(R.id.inline_tv_pay_title)?.visible()
        rootView.findViewById<View>(R.id.inline_ll_amount)?.visible()
        rootView.findViewById<View>(R.id.inline_ll_coupon)?.visibleOrGone(enablePaymentCoupons)
        rootView.findViewById<View>(R.id.inline_ll_total)?.visible()
        rootView.findViewById<View>(R.id.inline_tv_discount1)?.gone()
        rootView.findViewById<View>(R.id.inline_tv_discount2)?.gone()

        val rawTotal = getRawTotalPrice()
        // With no raw total the payable label is hidden. The early return below then leaves the
        // button, agreement text and totals as they were.
        ViewUtils.setVisible(rootView.findViewById<View>(R.id.inline_tv_payable), rawTotal != null)
        rootView.findViewById<TextView>(R.id.inline_tv_amount)?.text =
            StringUtils.getString(R.string.format_rmb, rawTotal)
        updateCouponDisplay(rawTotal)

        if (rawTotal == null) return
        when {
            // The paused check comes before the sold-out check, so a paused period shows the
            // paused state even when its config is also sold out.
            isPauseBuy(currCvmState.currGoodTimeWrap?.goodTime) -> {
                btn?.onPauseBuy()

                rootView.findViewById<TextView>(R.id.inline_tv_agree)
                    .setProtocolText(getProtocolText())
                // Falls back to the raw total when getFinalPrice returns null.
                rootView.findViewById<TextView>(R.id.inline_tv_payable)?.text =
                    StringUtils.getString(R.string.format_rmb, getFinalPrice() ?: rawTotal)
                rootView.findViewById<TextView>(R.id.inline_tv_total)?.text =
                    StringUtils.getString(R.string.format_rmb, getFinalPrice() ?: rawTotal)
            }

            isSellOut(currCvmState.currConfig) -> {
                btn?.onPreorder(currCvmState.currConfig?.preOrderEquipmentNumber)
                rootView.findViewById<TextView>(R.id.inline_tv_agree)
                    .setProtocolText(getPreorderProtocolText())

                rootView.findViewById<View>(R.id.inline_tv_pay_title)?.gone()
                rootView.findViewById<View>(R.id.inline_ll_amount)?.gone()
                rootView.findViewById<View>(R.id.inline_ll_coupon)?.gone()
                rootView.findViewById<View>(R.id.inline_ll_total)?.gone()

                // In preorder mode the payable label shows the raw total without coupons, the same
                // un-discounted basis that doPreorderPay sends.
                rootView.findViewById<TextView>(R.id.inline_tv_payable)?.text =
                    StringUtils.getString(R.string.format_rmb, rawTotal)
            }

            else -> {
                rootView.findViewById<TextView>(R.id.inline_tv_agree)
                    .setProtocolText(getProtocolText())
                (btn as? Button)?.setText(R.string.pay_immediate)
                btn?.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)

                // Adds each selected coupon's discount against the raw total, for example 5 + 3 =
                // 8; a positive sum turns the coupon label red.
                val facePrice = getSelectedCoupons().fold(BigDecimal.ZERO) { sum, coupon ->
                    sum + (coupon.calDiscountPrice(rawTotal) ?: BigDecimal.ZERO)
                }
                if (facePrice > BigDecimal.ZERO) {
                    rootView.findViewById<TextView>(R.id.inline_tv_coupon)
                        ?.setTextColor(ColorUtils.getColor(R.color.red_primary))
                }

                // rawTotal is non-null past the early return, so getFinalPrice also returns a
                // value here.
                rootView.findViewById<TextView>(R.id.inline_tv_payable)?.text =
                    StringUtils.getString(R.string.format_rmb, getFinalPrice() ?: "")
                rootView.findViewById<TextView>(R.id.inline_tv_total)?.text =
                    StringUtils.getString(R.string.format_rmb, getFinalPrice() ?: "")

                updateDiscountDisplay(goodTimeWrap)
            }
        }
    }

    /**
     * Shows how far the order falls below the list price: currentPrice × mCount minus getSumMoney,
     * rounded half-up to two decimals. For example, currentPrice 50, goodPrice 40, mCount 2 and a
     * coupon worth 10 give 100 − 70 = 30.00. A difference of zero or less, or a missing price,
     * hides both labels.
     */
    private fun updateDiscountDisplay(goodTimeWrap: GoodTimeWrap.Monthly) {
        val tvDiscountLabel = rootView.findViewById<View>(R.id.inline_tv_discount1)
        val tvDiscountValue = rootView.findViewById<TextView>(R.id.inline_tv_discount2)

        val oldPrice = goodTimeWrap.goodTime.currentPrice?.toBigDecimal()
        val finalPrice = getSumMoney()

        if (oldPrice == null || finalPrice == null) {
            tvDiscountLabel?.gone()
            tvDiscountValue?.gone()
            return
        }

        val discountAmount = (oldPrice.toCloudVMOSBigDecimal() * mCount.toBigDecimal() - finalPrice)
            .setScale(2, BigDecimal.ROUND_HALF_UP)

        tvDiscountValue?.text =
            StringUtils.getString(R.string.format_rmb, discountAmount)

        val hasDiscount = discountAmount > BigDecimal.ZERO
        tvDiscountLabel?.visibleOrGone(hasDiscount)
        tvDiscountValue?.visibleOrGone(hasDiscount)
    }

    /**
     * Computes goodPrice × mCount minus all selected coupon discounts. It differs from
     * getFinalPrice in two ways: it starts from goodPrice rather than getTotalPrice, and it
     * applies the floor whenever any coupon is selected, even one worth 0.
     */
    private fun getSumMoney(): BigDecimal? {
        val price = currCvmState.currGoodTimeWrap?.goodTime?.goodPrice ?: return null
        val sumPrice = price.toBigDecimal().toCloudVMOSBigDecimal() * mCount.toBigDecimal()

        val coupons = getSelectedCoupons()
        val couponAmount = coupons.fold(BigDecimal.ZERO) { accumulator, item ->
            accumulator + (item.calDiscountPrice(sumPrice) ?: BigDecimal.ZERO)
        }

        // For example, 20 − 25 = −5, which the rule below raises to 0.01 because a coupon is
        // selected.
        val finalPrice = sumPrice - couponAmount

        // With coupons applied, the amount never drops below 0.01
        return when {
            coupons.isNotEmpty() && finalPrice < BigDecimal("0.01") -> BigDecimal("0.01")
            else -> finalPrice
        }
    }

    /**
     * Colors the preorder_agreement_2 text inside preorder_agreement_1 with b1_color through a
     * ClickableSpan. The range comes from indexOf, so the link string must appear inside the whole
     * string.
     */
    private fun getPreorderProtocolText(): Spannable {
        val whole = StringUtils.getString(R.string.preorder_agreement_1)
        val link = StringUtils.getString(R.string.preorder_agreement_2)

        val start = whole.indexOf(link)
        val end = start + link.length

        return SpannableString(whole).apply {
            setSpan(ClickableSpan(ResUtil.getColor(R.color.b1_color), false, onClickEvent = {

            }), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Hourly periods show only the balance row, preselected, and hide the cash-payment, amount,
     * coupon and total rows. The button shows the paused state, the insufficient-inventory state
     * (hourly periods have no preorder), or normal purchase.
     */
    private fun updateHourlyUI(goodTimeWrap: GoodTimeWrap.Hourly) {
        rootView.findViewById<TextView>(R.id.inline_tv_per_price)?.text =
            ResUtil.getString(R.string.cvm_unit_time_price, goodTimeWrap.goodTime.goodPrice)

        rootView.findViewById<View>(R.id.inline_ll_alipay)?.gone()
        rootView.findViewById<View>(R.id.inline_ll_weixin)?.gone()
        rootView.findViewById<View>(R.id.inline_ll_yundou)?.visible()
        rootView.findViewById<View>(R.id.inline_tv_pay_title)?.gone()
        rootView.findViewById<View>(R.id.inline_ll_amount)?.gone()
        rootView.findViewById<View>(R.id.inline_ll_coupon)?.gone()
        rootView.findViewById<View>(R.id.inline_ll_total)?.gone()

        // Selecting the balance row makes a later fetchCoupon request BuyBean coupons.
        rootView.findViewById<View>(R.id.inline_ll_yundou)?.isSelected = true

        // Shows "-" when no user info or balance is loaded.
        val yundouBalance = UserManager.userInfo?.accountBalance?.toString() ?: "-"

        rootView.findViewById<TextView>(R.id.inline_tv_yundou_balance)?.text =
            StringUtils.getString(R.string.balance2, yundouBalance)

        // Computed only to decide whether the payable label is visible; updateHourlyPriceDisplay
        // recomputes the amount for its text.
        val hourlyPrice =
            goodTimeWrap.goodTime.goodPrice?.toBigDecimal()?.multiply(mCount.toBigDecimal())

        ViewUtils.setVisible(rootView.findViewById<View>(R.id.inline_tv_payable), hourlyPrice != null)

        updateHourlyPriceDisplay()

        val btn = rootView.findViewById<AppCompatButton>(R.id.inline_btn_confirm)
        when {
            isPauseBuy(currCvmState.currGoodTimeWrap?.goodTime) -> btn?.onPauseBuy()
            isSellOut(currCvmState.currConfig) -> btn?.onInsufficientInventory()
            else -> {
                (btn as? Button)?.setText(R.string.pay_immediate)
                btn?.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
            }
        }

        rootView.findViewById<TextView>(R.id.inline_tv_agree)
            .setProtocolText(getProtocolText())
    }

    private fun updateHourlyPriceDisplay() {
        // Reads the period from currCvmState, so it writes nothing unless the current period is
        // hourly and has a price. For example, goodPrice 3 and mCount 4 show 12.
        val hourly = currCvmState.currGoodTimeWrap as? GoodTimeWrap.Hourly ?: return
        val goodPrice = hourly.goodTime.goodPrice ?: return
        val totalPrice = goodPrice.toBigDecimal() * mCount.toBigDecimal()
        rootView.findViewById<TextView>(R.id.inline_tv_payable)?.text =
            StringUtils.getString(R.string.format_houthly, totalPrice)
    }

    /**
     * Installs the count listener and bounds on the editor. Each call replaces the listener, which
     * captures this call's maxBuyCountOneTime and goodTimeWrap.
     */
    private fun updateMaxBuyCountUI(maxBuyCountOneTime: Int, goodTimeWrap: GoodTimeWrap) {
        val numberEditor = rootView.findViewById<NumberEditView>(R.id.inline_number_editor)

        numberEditor?.setNumberChangeListener { currNum ->
            val count = currNum.toIntOrNull() ?: 0
            // Repeated reports of the current value return early. Non-numeric text becomes 0,
            // which the confirm button later rejects.
            if (count == mCount) return@setNumberChangeListener

            mCount = count
            rootView.findViewById<TextView>(R.id.inline_tv_vm_count)?.apply {
                text = "${mCount * (currCvmState.currGoodTimeWrap?.goodTime?.equipmentNumber ?: 0)}台云机"
            }

            when {
                // A count above the limit is still stored in mCount, but it only shows a toast;
                // prices are not redrawn for that value.
                mCount > maxBuyCountOneTime -> {
                    ToastUtils.showShort(
                        StringUtils.getString(R.string.max_create_vm_tips, maxBuyCountOneTime)
                    )
                }

                currCvmState.currGoodTimeWrap is GoodTimeWrap.Monthly -> {
                    // For monthly periods every coupon is deselected, since discounts depend on
                    // the total; refreshCouponAndGoodPrice then reloads them for the new count.
                    couponListResp?.couponList?.forEach { coupon -> coupon.selected = false }
                    lifecycleOwner.lifecycleScope.launch { refreshCouponAndGoodPrice() }
                }

                else -> {
                    // Hourly counts need no request: the period is stored again and the card is
                    // redrawn with the new mCount.
                    currCvmState.currGoodTimeWrap = goodTimeWrap
                    refreshUI(goodTimeWrap)
                }
            }
        }

        // The editor is enabled and the limit text set directly, except for a monthly period
        // flagged as a first purchase; refreshMaxBuyCountText handles that case asynchronously.
        if (goodTimeWrap !is GoodTimeWrap.Monthly || goodTimeWrap.goodTime.whetherFirstPurchase != true) {
            numberEditor?.enableAll()
            rootView.findViewById<TextView>(R.id.inline_tv_max_count)?.text =
                activity.getString(R.string.max_create_vm_tips, maxBuyCountOneTime)
        } else {
            lifecycleOwner.lifecycleScope.launch { refreshMaxBuyCountText(numberEditor) }
        }

        // The bounds are set after the listener, so the range 1..maxBuyCountOneTime applies to
        // edits from here on.
        numberEditor?.setMinNumber(1)
        numberEditor?.setMaxNumber(maxBuyCountOneTime)
    }

    /**
     * Single redraw entry for the card: fetch results, coupon changes and count changes all go
     * through it.
     */
    private fun refreshUI(currGoodTimeWrap: GoodTimeWrap) {
        when (currGoodTimeWrap) {
            is GoodTimeWrap.Hourly -> updateHourlyUI(currGoodTimeWrap)
            is GoodTimeWrap.Monthly -> updateMonthlyUI(currGoodTimeWrap)
        }
    }

    /**
     * Chooses the coupon business type from the balance row: BuyBean when that row is selected,
     * otherwise BuyCVM, including when the row is missing. couponListResp is replaced even after a
     * failed call; coupons are preselected and the card redrawn only for a good, non-empty
     * response.
     */
    suspend fun fetchCoupon(currGoodTimeWrap: GoodTimeWrap) {
        if(!enablePaymentCoupons){
            couponListResp = null
            return
        }

        val businessCode = rootView.findViewById<View>(R.id.inline_ll_yundou)
            ?.let { view ->
                if (view.isSelected) CouponItem.Business.BuyBean else CouponItem.Business.BuyCVM
            } ?: CouponItem.Business.BuyCVM

        val response = httpCall2(retrofitBlock = couponResponse(businessCode, this))

        couponListResp = response.data

        if (!response.isBad() && !couponListResp?.couponList.isNullOrEmpty()) {
            // Preselection prefers availableIds. An empty or null list falls back to the single
            // availableId, and with neither nothing is selected; for example, availableIds [] and
            // availableId 9 selects coupon 9.
            val selectedIds = couponListResp?.availableIds?.takeIf { it.isNotEmpty() }
                ?: listOfNotNull(couponListResp?.availableId)

            couponListResp?.couponList?.forEach { coupon ->
                coupon.selected = selectedIds.contains(coupon.id)
            }
            refreshUI(currGoodTimeWrap)
        }
    }

    /**
     * On success the returned goodPrice is written into the period object itself, so getSumMoney
     * and updateHourlyPriceDisplay use it afterwards. On failure the price labels show "--", the
     * discount labels are hidden and goodPrice keeps its old value.
     */
    suspend fun fetchGoodPrice(currGoodTimeWrap: GoodTimeWrap) {
        val response = httpCall2(false, goodPriceResponse(currGoodTimeWrap, this))

        if (response.isOk()) {
            currGoodTimeWrap.goodTime.goodPrice = response.data?.goodPrice
            refreshUI(currGoodTimeWrap)
        } else {
            rootView.findViewById<TextView>(R.id.inline_tv_amount)?.text =
                StringUtils.getString(R.string.format_rmb, "--")
            rootView.findViewById<TextView>(R.id.inline_tv_total)?.text =
                StringUtils.getString(R.string.format_rmb, "--")
            rootView.findViewById<TextView>(R.id.inline_tv_payable)?.text =
                StringUtils.getString(R.string.format_rmb, "--")
            rootView.findViewById<View>(R.id.inline_tv_discount1)?.gone()
            rootView.findViewById<View>(R.id.inline_tv_discount2)?.gone()
        }
    }

    /**
     * Sets the coupon row label. With a selected coupon it shows the summed discount, such as -￥8.
     * Without one it shows have_coupon when some coupon passes canUsable and has tryCalCondition ≥
     * 0 for the total, not_enough when a remaining coupon has a negative condition, and no_coupon
     * otherwise, including for an empty list.
     */
    private fun updateCouponDisplay(totalPrice: BigDecimal?) {
        val tvCoupon = rootView.findViewById<TextView>(R.id.inline_tv_coupon)
        val selectedCoupon = getSelectedCoupon()

        if (selectedCoupon == null) {
            val usableCoupons = couponListResp?.couponList?.filter { coupon ->
                coupon.canUsable(
                    currCvmState.currGoodId,
                    currCvmState.currConfig?.configId,
                    currCvmState.currGoodTimeWrap?.goodTime
                ) && coupon.tryCalCondition(totalPrice)?.let { it >= BigDecimal(0) } == true
            }

            if (!couponListResp?.couponList.isNullOrEmpty()) {
                if (!usableCoupons.isNullOrEmpty()) {
                    tvCoupon?.text = StringUtils.getString(R.string.have_coupon)
                    tvCoupon?.setTextColor(ColorUtils.getColor(R.color.red_primary))
                } else {
                    // Counts the coupons outside the usable set whose condition is negative for
                    // the total; for example, a coupon returning -20 for the current total counts
                    // here.
                    val notMatchedCount =
                        (couponListResp?.couponList.orEmpty() - usableCoupons.orEmpty().toSet()).count { coupon ->
                            coupon.tryCalCondition(totalPrice)?.let { it < BigDecimal(0) } == true
                        }
                    if (notMatchedCount > 0) {
                        tvCoupon?.text = StringUtils.getString(R.string.not_enough)
                        tvCoupon?.setTextColor(ColorUtils.getColor(R.color.t2_color))
                    } else {
                        tvCoupon?.text = StringUtils.getString(R.string.no_coupon)
                        tvCoupon?.setTextColor(ColorUtils.getColor(R.color.t2_color))
                    }
                }
            } else {
                tvCoupon?.text = StringUtils.getString(R.string.no_coupon)
                tvCoupon?.setTextColor(ColorUtils.getColor(R.color.t2_color))
            }
        } else {
            val facePrice = getSelectedCoupons().fold(BigDecimal.ZERO) { sum, item ->
                sum + (item.calDiscountPrice(totalPrice) ?: BigDecimal.ZERO)
            }
            tvCoupon?.text = "-￥$facePrice"
        }
    }

    /**
     * Null when no period is chosen; otherwise the result of goodTime.getTotalPrice for mCount.
     */
    private fun getRawTotalPrice(): BigDecimal? {
        val goodTimeWrap = currCvmState.currGoodTimeWrap ?: return null
        val loader = goodTimeWrap.goodTime ?: return null
        return loader.getTotalPrice(mCount.toBigDecimal())
    }

    /**
     * Raw total minus the summed coupon discounts. With no positive discount the raw total is
     * returned unchanged; any result at or below 0.01 becomes 0.01. For example, 100 − 30 = 70,
     * while 20 − 25 gives 0.01.
     */
    private fun getFinalPrice(): BigDecimal? {
        val totalPrice = getRawTotalPrice() ?: return null
        val facePrice = getSelectedCoupons().fold(BigDecimal.ZERO) { sum, item ->
            sum + (item.calDiscountPrice(totalPrice) ?: BigDecimal.ZERO)
        }

        if (facePrice <= BigDecimal.ZERO) return totalPrice

        val finalPrice = totalPrice - facePrice
        return if (finalPrice <= BigDecimal("0.01")) BigDecimal("0.01") else finalPrice
    }

    /**
     * Only the first selected coupon; it fills the single-coupon fields of PrepayInfoData and
     * switches the coupon label into discount mode.
     */
    private fun getSelectedCoupon(): CouponItem? {
        return getSelectedCoupons().firstOrNull()
    }

    private fun getSelectedCoupons(): List<CouponItem> {
        if(!enablePaymentCoupons)return emptyList()
        return couponListResp?.couponList?.filter { it.selected }.orEmpty()
    }

    /**
     * Pays for the current period. Hourly periods check the balance against goodPrice × mCount and
     * call cvmViewModel.payHourly, whose codes reach observeHourlyPayStatue. Monthly periods build
     * PrepayInfoData for the pay handler of mPayType, whose result arrives in
     * observeMonthlyPayStatue.
     */
    private fun doAddPay() {
        lifecycleOwner.lifecycleScope.launch {
            val goodTimeWrap = currCvmState.currGoodTimeWrap ?: return@launch
            if (goodTimeWrap !is GoodTimeWrap.Monthly) {
                if (goodTimeWrap !is GoodTimeWrap.Hourly) return@launch
                // hourlyPrice is a BigDecimal, or the Int 0 when goodPrice is null; toInt below
                // turns either into an Int and drops any fraction, so 12.5 becomes 12.
                val hourlyPrice = goodTimeWrap.goodTime.goodPrice
                    ?.toBigDecimal()
                    ?.multiply(mCount.toBigDecimal())
                    ?: 0

                // The balance falls back to 0 when no user is loaded, so any positive price opens
                // the insufficient-balance dialog.
                val v = UserManager.currentUserInfo?.accountBalance ?: 0L

                if (v - hourlyPrice.toInt() < 0) {
                    MessageAlertDialog(activity)
                        .setMessage(R.string.v_bean_insufficient)
                        .setDialogTitle(R.string.purchase_prompt)
                        .setConfirmClickListener(
                            R.string.go_recharge
                        ) { dialog, _ ->
                            MyBeansActivity.startMyBeansActivity(activity)
                            dialog.dismissDialog()
                        }
                        .showDialog()
                    return@launch
                }

                // The ids are checked only after the balance dialog, so a missing id ends the flow
                // without a message.
                val goodId = currCvmState.currGoodId ?: return@launch
                val id = goodTimeWrap.goodTime.id ?: return@launch

                cvmViewModel.payHourly(
                    payManager,
                    hourlyPrice.toInt(),
                    mCount,
                    goodId,
                    id,
                    currCvmState.rememberGroupId
                )

                return@launch
            }

            try {
                // The elvis returns inside the arguments abort the coroutine before doPay when
                // goodId or goodTimeId is null. orderPrice is the final price in cents:
                // getFinalPrice × 100 at scale 0, so 70.00 becomes 7000 and a null price sends
                // null. setScale(0) without a rounding mode throws if a fraction remains, and the
                // catch below turns that into a toast.
                val prepayInfoData = PrepayInfoData(
                    goodId = currCvmState.currGoodId ?: return@launch,
                    goodNum = mCount,
                    goodTimeId = goodTimeWrap.goodTime.id ?: return@launch,
                    orderPrice = getFinalPrice()
                        ?.multiply(BigDecimal(100))
                        ?.setScale(0),
                    payType = mPayType.value,
                    couponId = getSelectedCoupon()?.couponId,
                    couponUserId = getSelectedCoupon()?.id,
                    couponUserIds = getSelectedCoupons().mapNotNull { it.id },
                    userGroupId = currCvmState.rememberGroupId,
                    goodsName = goodName,
                    configName = goodTimeWrap.goodTime.showContent
                )
                payManager.getPay(mPayType).doPay(prepayInfoData)
            } catch (e: Exception) {
                // Any exception from building the data or from doPay ends as a short toast with
                // the exception message.
                ToastUtils.showShort("支付失败: ${e.message}")
            }
        }
    }

    /**
     * Turns the vmos_vip_purchase_agreement text inside the vmos_vip string into a link. Tapping
     * it opens WebViewActivity on the agreement page, started from the application context.
     */
    private fun getProtocolText(): Spannable {
        val whole = ResUtil.getString(R.string.vmos_vip)
        val link = ResUtil.getString(R.string.vmos_vip_purchase_agreement)

        val start = whole.indexOf(link)
        val end = start + link.length

        return SpannableString(whole).apply {
            setSpan(ClickableSpan(ResUtil.getColor(R.color.b1_color), false, onClickEvent = {
                WebViewActivity.startWebViewActivity(
                    AppContext.getContext(),
                    StringUtils.getString(R.string.vmos_purchase_agreement),
                    "https://h.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
                )
            }), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * LinkMovementMethod lets the ClickableSpan receive taps; for a null TextView every step is
     * skipped.
     */
    private fun TextView?.setProtocolText(text: Spannable) {
        this?.movementMethod = LinkMovementMethod.getInstance()
        this?.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        this?.text = text
    }

    /**
     * Shows the default group name at once, then resolves the remembered group asynchronously and
     * stores its groupId in currCvmState, which doAddPay sends as userGroupId. A pick made in
     * PurchaseGroupSelectActivity updates both the state and the label.
     */
    private fun initGroupSelectionUi() {
        val tvGroup = rootView.findViewById<TextView>(R.id.inline_tv_group)
        tvGroup?.text = ResUtil.getString(R.string.default_group_name)

        rootView.findViewById<View>(R.id.inline_ll_group)?.setOnClickListener {
            PurchaseGroupSelectActivity.start(
                activity,
                currCvmState.rememberGroupId
            ) { item ->
                currCvmState.rememberGroupId = item.groupId
                rootView.findViewById<TextView>(R.id.inline_tv_group)?.text =
                    item.groupName ?: ResUtil.getString(
                        R.string.default_group_name
                    )
            }
        }

        // In both paths a null groupName falls back to default_group_name.
        lifecycleOwner.lifecycleScope.launch {
            val item =
                PurchaseGroupSelectActivity.resolveSelectedGroup(currCvmState.rememberGroupId)
            currCvmState.rememberGroupId = item.groupId
            rootView.findViewById<TextView>(R.id.inline_tv_group)?.text =
                item.groupName ?: ResUtil.getString(
                    R.string.default_group_name
                )
        }
    }

    fun show(){
        cardView?.visible()
    }

    fun hide(){
        cardView?.gone()
    }

    /**
     * Accepting the dialog ticks the agreement box and goes straight into startPaymentProcess, so
     * the user does not tap confirm again.
     */
    private fun showAgreementConfirmDialog() {
        val popupView = AgreementConfirmDialog(activity, {
            rootView.findViewById<CheckBox>(R.id.inline_cb_agreement)?.isChecked = true
            startPaymentProcess()
        })

        XPopup.Builder(activity)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .asCustom(popupView)
            .show()
    }

    /**
     * Runs only once payManager.verifyStatus calls back. Paused periods do nothing, sold-out
     * monthly periods preorder, sold-out hourly periods get a toast, and all other periods pay
     * through doAddPay.
     */
    private fun startPaymentProcess() {
        payManager.verifyStatus {
            when {
                isPauseBuy(currCvmState.currGoodTimeWrap?.goodTime) -> Unit

                isSellOut(currCvmState.currConfig) -> {
                    if (currCvmState.currGoodTimeWrap is GoodTimeWrap.Hourly) {
                        ToastUtils.showShort(R.string.tips_hourly_not_supported_preorder)
                    } else {
                        doPreorderPay()
                    }
                }

                else -> doAddPay()
            }
        }
    }
}
