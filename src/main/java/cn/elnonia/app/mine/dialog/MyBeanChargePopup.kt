/*
 * Bottom popup that confirms a bean purchase, either for a fixed goods item passed in as goodBean
 * or for a custom amount typed into the number editor, and then starts payment. onCreate binds the
 * views and picks the payment methods to show. It also loads a minimum purchase amount and wires
 * the listeners, with updateUI recomputing the price and bean totals shown. The pay button runs
 * doPay, which needs the agreement checkbox ticked, creates an order using the selected payType
 * and a price in cents, and passes the server's reply to the Alipay or WeChat Pay helper. The
 * binding and payType fields are the state these methods share.
 */
package cn.elnonia.app.mine.dialog

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.databinding.DialogVbeanChargeConfirmPayBinding
import cn.elnonia.app.dialog.AgreementConfirmDialog
import cn.elnonia.app.helper.UrlClickSpan
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.pay.IPayCallback
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BeanGoodListResponse
import cn.elnonia.app.service.vo.CreateOrderRequest
import cn.elnonia.app.service.vo.CreateOrderResponse
import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.xpopup.XPopup
import com.galtator.user.UserManager
import com.galtator.utils.PayUtil
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.InsetAwareBottomPopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import pers.pslilysm.sdk_library.util.FormatterUtil

class MyBeanChargePopup(
    val activity: BaseCompatActivity<*>,
    private val goodBean: BeanGoodListResponse.DataBean? = null,
    private val payCallback: IPayCallback
) : InsetAwareBottomPopupView(activity) {

    /**
     * Pay type codes stored in payType and sent unchanged as CreateOrderRequest.payType; doPay
     * also branches on them after the order is created.
     */
    companion object {
        const val ALI_PAY_TYPE = 1
        const val WECHAT_PAY_TYPE = 2
    }

    lateinit var binding: DialogVbeanChargeConfirmPayBinding

    /**
     * Current payment choice, written only by selectPayType and read by doPay. It stays at
     * ALI_PAY_TYPE when updatePayTypeVisibility finds no enabled method.
     */
    var payType = ALI_PAY_TYPE
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_vbean_charge_confirm_pay
    }

    override fun onCreate() {
        super.onCreate()
        // The binding must be assigned before anything below, because every later method reads it.
        binding = DialogVbeanChargeConfirmPayBinding.bind(getPopupImplView());
        // First pass without waiting for the WeChat Pay check, so the Alipay row and a default
        // selection appear at once. The coroutine on the next line repeats the pass once the real
        // WeChat Pay flag is known, which can move the default selection.
        updatePayTypeVisibility(false)
        lifecycleScope.launch {
            updatePayTypeVisibility(VmosHelper.isWechatPayEnabled())
        }
        binding.numberEditor.setNumberChangeListener {
            updateUI()
        }
        binding.llVbeanChargeConfirmOrderAlipay.click {
            selectPayType(ALI_PAY_TYPE)
        }
        binding.llVbeanChargeConfirmOrderWechat.click {
            selectPayType(WECHAT_PAY_TYPE)
        }
        binding.tvVbeanChargeConfirmOrderAction.click {
            doPay()
        }
        SpanUtils.with(binding.tvAgree)
            .append(context.getString(R.string.read_carefully_before_buy))
            .append(context.getString(R.string.my_beans_protocol))
            .setClickSpan(UrlClickSpan("https://h.vendor.example/agreement/recharge_agreement.html"))
            .append(context.getString(R.string.and))
            .append(context.getString(R.string.user_agreement_text))
            .setClickSpan(UrlClickSpan("https://h.vendor.example/agreement/index.html?code=USER_AGREEMENT"))
            .appendSpace(1)
            .create()
        // Fetches the configured minimum custom amount. Only a successful response holding a
        // positive integer changes anything: for "10" the editor minimum and current value both
        // become 10 and the label shows it. Empty, non-numeric or zero values leave the editor as
        // it is.
        lifecycleScope.launch {
            val response = httpCall2 {
                getSystemConfig(SystemConfigEnum.bean_charge_limit_min::class.java.simpleName)
            }
            val value = response.data?.configValue?.toIntOrNull()
            if (response.isOk && value != null && value > 0) {
                binding.numberEditor.setMinNumber(value)
                binding.numberEditor.setNumber(value)
                binding.tvMin.text = "(${value}元起购)"
            }
        }
        // Fills the totals right away; later changes to the editor reach updateUI through the
        // number change listener.
        updateUI()
    }

    /**
     * 根据配置显示可用的支付方式，并选中默认支付方式
     */
    private fun updatePayTypeVisibility(isWechatPayEnabled: Boolean) {
        // Reads the cached common config; when it is null, Alipay counts as disabled and no
        // default preference applies.
        val hasCommonConfig = VmosHelper.getCommonConfig()
        val isAlipayEnabled = hasCommonConfig?.aliPay == true
        ViewUtils.setVisible(binding.llVbeanChargeConfirmOrderAlipay, isAlipayEnabled)
        ViewUtils.setVisible(binding.llVbeanChargeConfirmOrderWechat, isWechatPayEnabled)

        // Default choice: WeChat Pay when it is enabled and the config's defaultPay is 2,
        // otherwise Alipay if enabled, otherwise WeChat Pay if enabled. For example, with both
        // enabled and defaultPay 1, Alipay is chosen. With neither enabled the method returns
        // without touching the selection.
        val defaultSelectPayType = when {
            isWechatPayEnabled && hasCommonConfig?.defaultPay == 2 -> WECHAT_PAY_TYPE
            isAlipayEnabled -> ALI_PAY_TYPE
            isWechatPayEnabled -> WECHAT_PAY_TYPE
            else -> return
        }
        selectPayType(defaultSelectPayType)
    }

    /**
     * Keeps payType and the two selected indicators in step, so the icon shown always matches what
     * doPay will send.
     */
    private fun selectPayType(type: Int) {
        payType = type
        binding.ivVbeanChargeConfirmOrderAlipay.isSelected = type == ALI_PAY_TYPE
        binding.ivVbeanChargeConfirmOrderWechatPay.isSelected = type == WECHAT_PAY_TYPE
    }

    private fun doPay() {
        // Without consent the purchase stops here. The confirm dialog ticks the box and calls
        // doPay again, and that second call gets past this check.
        if (!binding.cbAgreement.isChecked) {
            showAgreementConfirmDialog()
            return
        }
        Reporter.fire(REvent.ON_CLICK_MINE_BEANS_CUSTOM_CHARGE_NOW(goodBean?.goodId))
        (activity as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
            activity.showCommonLoading()
            val createOrderRequest = CreateOrderRequest()
            val vmosHttpResult = vmosHttpRequest<CreateOrderResponse> {
                createOrderRequest.payType = payType
                if (goodBean != null) {
                    createOrderRequest.goodId = goodBean.goodId
                    // For a goods item the server gets the item's own id and price, which updateUI
                    // treats as cents.
                    createOrderRequest.orderPrice = goodBean.goodPrice
                } else {
                    // A custom purchase uses goodId -1 and turns the whole-number amount into
                    // cents: 30 becomes 3000.
                    createOrderRequest.goodId = -1
                    createOrderRequest.orderPrice = binding.numberEditor.currentNumber * 100
                }
                Reporter.fire(
                    REvent.ON_CLICK_BEANS_GOOD_BUY(
                        goodBean?.goodName,
                        payType.toString()
                    )
                )
                setApiServer {
                    ServiceManager.retrofit.createOrder(createOrderRequest)
                }
                // On request failure the loading indicator is dismissed and the error message is
                // shown.
                setErrorHandler {
                    activity.dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            }
            // A null result ends the coroutine with no payment started.
            if (vmosHttpResult == null) {
                return@launch
            }
            when (payType) {
                ALI_PAY_TYPE -> {
                    // An empty payment string from the server means Alipay cannot be launched, so
                    // the user is asked to retry and the loading indicator is closed.
                    if (vmosHttpResult.data.aliPayMsg.isNullOrEmpty()) {
                        ToastUtils.showShort(R.string.please_retry)
                        activity.dismissLoading()
                        return@launch
                    }
                    // The purchase event carries the order price in cents, the same value sent to
                    // the server.
                    val jsonObject = JSONObject()
                    jsonObject.put("purchase_money", createOrderRequest.orderPrice)
                    BaiduAction.logAction("PURCHASE", jsonObject)
                    PayUtil.aliPay(vmosHttpResult.data.aliPayMsg, activity, payCallback)
                }

                WECHAT_PAY_TYPE -> {
                    // WeChat Pay needs the signed parameters; a missing sign is handled like the
                    // Alipay case above.
                    if (vmosHttpResult.data.sign.isNullOrEmpty()) {
                        ToastUtils.showShort(R.string.please_retry)
                        activity.dismissLoading()
                        return@launch
                    }
                    val jsonObject = JSONObject()
                    jsonObject.put("purchase_money", createOrderRequest.orderPrice)
                    BaiduAction.logAction("PURCHASE", jsonObject)
                    PayUtil.wxPay(
                        vmosHttpResult.data.appPackage,
                        vmosHttpResult.data.appid,
                        vmosHttpResult.data.sign,
                        vmosHttpResult.data.partnerid,
                        vmosHttpResult.data.prepayid,
                        vmosHttpResult.data.noncestr,
                        vmosHttpResult.data.timestamp,
                    ) {
                        // Dismisses the loading indicator when the WeChat Pay helper invokes this
                        // callback.
                        activity.dismissLoading()
                    }
                }
            }
        }
    }

    /**
     * Recomputes price, bean count, gift and resulting balance for the current mode, and runs
     * again on every editor change.
     */
    private fun updateUI() {
        if (goodBean != null) {
            binding.llCount.gone()
            // goodPrice is in cents, so 1990 is shown as 19.90.
            val price = goodBean.goodPrice / 100f
            binding.tvVbeanChargeConfirmOrderPrice.text =
                FormatterUtil.get_0dot00Formatter().format(price)
            // A gift value that is missing or not an integer counts as 0, which hides the gift
            // line. The value is still added to the projected balance.
            val givenBeans = goodBean.giveBeans?.toIntOrNull() ?: 0
            binding.tvVbeanChargeConfirmOrderCountValue.text = ResUtil.getString(
                R.string.commons_bean_format, goodBean.goodValue
            )
            ViewUtils.setVisible(binding.tvVbeanChargeConfirmOrderGiftValue, givenBeans != 0)
            binding.tvVbeanChargeConfirmOrderGiftValue.text = ResUtil.getString(
                R.string.vbean_gift_format, givenBeans
            )
            // Projected balance = current account balance (0 when no user info) + goodValue + gift
            // beans; for example 500 + 1000 + 100 = 1600.
            val balance = UserManager.getUserInfo()?.accountBalance ?: 0L
            binding.tvVbeanChargeConfirmOrderBalanceValue.text = ResUtil.getString(
                R.string.commons_bean_format, (balance + goodBean.goodValue + givenBeans)
            )
        } else {
            binding.llCount.visible()
            // In custom mode the editor value is an amount in yuan, one yuan buys 100 beans, and
            // no gift applies. For example, 30 gives a price of 30.00, 3000 beans, and a balance
            // raised by 3000.
            val currentNumber = binding.numberEditor.currentNumber
            binding.tvVbeanChargeConfirmOrderPrice.text =
                FormatterUtil.get_0dot00Formatter().format(currentNumber)
            val number = currentNumber * 100
            binding.tvVbeanChargeConfirmOrderCountValue.text = ResUtil.getString(
                R.string.commons_bean_format, number
            )
            binding.tvVbeanChargeConfirmOrderGiftValue.gone()
            val balance = UserManager.getUserInfo()?.accountBalance ?: 0L
            binding.tvVbeanChargeConfirmOrderBalanceValue.text = ResUtil.getString(
                R.string.commons_bean_format, (balance + number)
            )
        }
    }

    /**
     * Builds the consent prompt from the same protocol strings used in the tvAgree text, so the
     * linked titles in the dialog match those labels.
     */
    private fun showAgreementConfirmDialog() {
        val givingProtocol = ResUtil.getString(R.string.my_beans_protocol)
        val userProtocol = ResUtil.getString(R.string.user_agreement_text)
        val separator = ResUtil.getString(R.string.and)
        val message = ResUtil.getString(R.string.beans_charge_agreement_confirm_prefix) +
                givingProtocol + separator + userProtocol

        val protocolPairs = listOf(
            AgreementConfirmDialog.ProtocolPair(givingProtocol, "https://h.vendor.example/agreement/recharge_agreement.html", givingProtocol),
            AgreementConfirmDialog.ProtocolPair(userProtocol, "https://h.vendor.example/agreement/index.html?code=USER_AGREEMENT", userProtocol)
        )

        // Agreeing ticks the checkbox and re-enters doPay, so the purchase continues without a
        // second tap on the pay button.
        XPopup.Builder(context)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .asCustom(
                AgreementConfirmDialog(
                    context,
                    onAgree = {
                        binding.cbAgreement.isChecked = true
                        doPay()
                    },
                    customProtocolText = message,
                    protocolPairs = protocolPairs
                )
            )
            .show()
    }
}
