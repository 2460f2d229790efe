/*
 * Shows a Parcelable extra describing a configuration change order (device id, target config id,
 * data-keep flag, price), displays the price and two payment channels, and requires agreement
 * consent before paying. startPayment reads which check view is selected, creates the order on the
 * server, then passes the returned payment data to PayUtil for that channel. For the first channel
 * PayUtil is given this activity, which implements IPayCallback. Outcomes for the second channel
 * arrive as WX_PAY_FINISH events on the global bus, handled in onEventMessageReceive. Every
 * success path goes through onPaySuccess, which returns RESULT_OK and finishes.
 */
package cn.elnonia.app.home.changeconfig

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityPayBinding
import cn.elnonia.app.dialog.AgreementConfirmDialog
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.pay.IPayCallback
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.CreateUpOrDownOrderReq
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.galtator.utils.ClickableSpan
import com.galtator.utils.PayUtil
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils
import com.britenia.baseview.BaseCompatActivity
import java.math.BigDecimal
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class ChangeConfigPayActivity : BaseCompatActivity<ActivityPayBinding>(),
    IEventMessageReceiver,
    IPayCallback {

    /**
     * Read lazily from the launching intent; stays null if the extra is absent, and then the price
     * shows "null" and every order field is sent as null.
     */
    private val changeConfigExtra: ChangeConfigExtra? by lazy {
        getExtra()
    }

    private val TAG = ChangeConfigPayActivity::class.java.simpleName

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityPayBinding {
        return ActivityPayBinding.inflate(layoutInflater)
    }

    /**
     * The first channel is selected by default, and the second channel's views are hidden until
     * the async VmosHelper check enables them.
     */
    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.titleText.text = "安全支付"
        mBinding.appbar.iconBackIcon.click {
            finish()
        }

        // 展示价格
        mBinding.tvAmount.text = StringUtils.getString(
            R.string.format_rmb,
            changeConfigExtra?.orderPrice.toString()
        )

        // 切换支付渠道
        mBinding.ivCheck1.isSelected = true
        // The two check views act as a radio pair: each click selects one and clears the other, so
        // at most one isSelected flag is true.
        mBinding.ivCheck1.click {
            mBinding.ivCheck1.isSelected = true
            mBinding.ivCheck2.isSelected = false
        }
        mBinding.ivCheck2.click {
            mBinding.ivCheck1.isSelected = false
            mBinding.ivCheck2.isSelected = true
        }

        // 微信支付开关控制
        setWechatPayVisible(false)
        // Runs in lifecycleScope, so the check is cancelled if the activity is destroyed before it
        // returns.
        lifecycleScope.launch {
            val enabled = VmosHelper.isWechatPayEnabled()
            setWechatPayVisible(enabled)
        }
        
        // 设置协议文本链接
        setupAgreementText()
        
        // 协议链接点击
        mBinding.tvAgreementLink.click {
            WebViewActivity.startWebViewActivity(
                this@ChangeConfigPayActivity,
                StringUtils.getString(R.string.vmos_purchase_agreement),
                "https://h.cloudphone.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
            )
        }
        
        // 支付
        mBinding.btnPayNow.click(1500) {
            // An unchecked agreement diverts to the confirm dialog, whose confirm action checks
            // the box and calls startPayment itself.
            if (!mBinding.cbAgreement.isChecked) {
                // 弹窗提示
                showAgreementConfirmDialog()
                return@click
            }
            startPayment()
        }

    }

    private fun setWechatPayVisible(isVisible: Boolean) {

        ViewUtils.setVisible(mBinding.ivWechat, isVisible)
        ViewUtils.setVisible(mBinding.rbWechat, isVisible)
        ViewUtils.setVisible(mBinding.ivCheck2, isVisible)

        // Hiding the second channel while it is selected would leave no visible choice, so
        // selection falls back to the first channel.
        if (!isVisible) {
            if (mBinding.ivCheck2.isSelected) {
                mBinding.ivCheck1.isSelected = true
                mBinding.ivCheck2.isSelected = false
            }
        }

    }

    /**
     * Initialised and registered when the activity object is constructed, before setUp runs;
     * unregistered in onDestroy so the bus stops delivering to a destroyed activity.
     */
    private val mSub: Subscriber =
        GlobalEventBus.getInstance().getSubscriberMain(this)
            .addAction("WX_PAY_FINISH")
            .register()

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        if (eventMessage == null) return
        when (eventMessage.action) {
            "WX_PAY_FINISH" -> {
                dismissLoading()
                // A missing code defaults to -1 and is treated as a failure; codes other than 0,
                // -1 and -2 produce no feedback and leave the page open.
                val payCode = eventMessage.getIntExtra("WX_PAY_CODE_KEY", -1)
                val payMsg = eventMessage.getStringExtra("WX_PAY_MESSAGE_KEY")
                // 0：成功，-1：失败，-2：用户取消
                when (payCode) {
                    0 -> {
                        onPaySuccess()
                    }

                    -1 -> {
                        ToastUtils.showShort(payMsg)
                    }

                    -2 -> {
                        ToastUtils.showShort(getString(R.string.user_cancel_pay))
                    }
                }
            }
        }
    }

    override fun onPaySuccess() {
        ToastUtils.showLong(R.string.pay_success)
        // 支付成功
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Finishes with result code 1, which differs from RESULT_OK, so callers can tell the outcome
     * apart.
     */
    override fun onPayFailed(msg: String?) {
        ToastUtils.showShort(msg)
        // 支付失败
        setResult(1)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSub.unregister()
    }
    
    /**
     * 设置协议文本和链接
     */
    private fun setupAgreementText() {
        val prefixText = StringUtils.getString(R.string.i_agree)
        val linkText = StringUtils.getString(R.string.vmos_vip_purchase_agreement)
        
        val fullText = prefixText + linkText
        // The span covers only the link text: with a 5-character prefix and an 8-character link,
        // linkIndex is 5 and the span runs from 5 to 13.
        val linkIndex = fullText.indexOf(linkText)
        
        val spanBuilder = SpannableString.valueOf(fullText)
        
        // 设置协议链接可点击
        spanBuilder.setSpan(
            ClickableSpan(
                ResUtil.getColor(R.color.b1_color),
                false
            ) {
                WebViewActivity.startWebViewActivity(
                    this@ChangeConfigPayActivity,
                    StringUtils.getString(R.string.vmos_purchase_agreement),
                    "https://h.cloudphone.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
                )
            },
            linkIndex,
            linkIndex + linkText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        
        // Without LinkMovementMethod, taps on the ClickableSpan would not be dispatched.
        mBinding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        mBinding.tvAgreement.text = spanBuilder
    }
    
    /**
     * 显示协议确认弹窗
     */
    private fun showAgreementConfirmDialog() {
        // Dismissing by back press or an outside touch leaves the box unchecked and starts no
        // payment.
        XPopup.Builder(this)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .asCustom(
                AgreementConfirmDialog(this, {
                    // 确认同意协议
                    mBinding.cbAgreement.isChecked = true
                    // 发起支付
                    startPayment()
                })
            )
            .show()
    }
    
    /**
     * 发起支付
     */
    private fun startPayment() {
        lifecycleScope.launch {
            // The channel code is taken from the selection at the moment of payment; if neither
            // view is selected it is null, the order is still requested, and neither branch below
            // matches.
            val payType = when {
                mBinding.ivCheck1.isSelected -> PayType.ALIPAY.value.toString()
                mBinding.ivCheck2.isSelected -> PayType.WEIXIN.value.toString()
                else -> null
            }

            val resp = httpCall2 {
                // creditAmount converts yuan to cents, e.g. orderPrice 12.34 times 100 is 1234.00,
                // setScale(0) gives 1234, sent as the int 1234.
                val req = CreateUpOrDownOrderReq(
                    equipmentId = changeConfigExtra?.equipmentId,
                    targetConfigId = changeConfigExtra?.targetConfigId,
                    creditAmount = changeConfigExtra?.orderPrice?.multiply(java.math.BigDecimal(100))
                        ?.setScale(0)?.toInt(),
                    // 扣除费用，单位：分
                    holdDataFlag = changeConfigExtra?.holdDataFlag,
                    // 是否需要保留数据
                    payType = payType
                )
                createUpOrDownOrder(req)
            }

            // A failed order response returns silently here; no toast is shown in this method.
            if (!resp.isOk()) {
                return@launch
            }

            when (payType) {
                PayType.ALIPAY.value.toString() -> {
                    // An empty order string from the server cannot start the first channel, so the
                    // user is asked to retry instead.
                    if (resp.data?.aliPayMsg.isNullOrEmpty()) {
                        ToastUtils.showShort(R.string.please_retry)
                        return@launch
                    }
                    PayUtil.aliPay(resp.data?.aliPayMsg, this@ChangeConfigPayActivity, this@ChangeConfigPayActivity)
                }
                PayType.WEIXIN.value.toString() -> {
                    // The second channel is gated on the sign field alone, though all seven fields
                    // are passed on.
                    if (resp.data?.sign.isNullOrEmpty()) {
                        ToastUtils.showShort(R.string.please_retry)
                        return@launch
                    }
                    // The trailing lambda is empty; the outcome is handled in
                    // onEventMessageReceive.
                    PayUtil.wxPay(
                        resp.data?.appPackage,
                        resp.data?.appid,
                        resp.data?.sign,
                        resp.data?.partnerid,
                        resp.data?.prepayid,
                        resp.data?.noncestr,
                        resp.data?.timestamp
                    ) {}
                }
            }
        }
    }

    @Keep
    @SuppressLint("ParcelCreator")
    @Parcelize
    data class ChangeConfigExtra(
        val equipmentId: String? = null,
        val targetConfigId: String? = null,
        val holdDataFlag: Boolean? = null,
        val orderPrice: BigDecimal? = null,
    ) : Parcelable
    
}
