/*
 * Lets the user switch an hourly cloud device to a monthly package. setUp reads the device from
 * the intent and loads its renewal goods; the success result fills the list with monthly items
 * only. Picking a package posts currPackage to H2mViewModel. Its observer clears any bean
 * deduction and calls updatePayButtons, which works out the payable total and posts totalAmount
 * for the pay click to read. Payment results arrive through PayManager.payStatue, which is also
 * fed by the WeChat finish subscriber that is registered in setUp and unregistered in onDestroy.
 */
package cn.elnonia.app.home.h2m

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.create.ConfirmOrderDialog.PayTypeAdapter
import cn.elnonia.app.create.ConfirmOrderDialog.PayTypeAdapter.PayTypeItemBean
import cn.elnonia.app.create.adapter.GoodTimeAdapter2
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.databinding.ActivityH2mBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.message.receiver.WxMessageReceiver
import cn.elnonia.app.home.renew.RenewState
import cn.elnonia.app.home.renew.RenewViewModel
import cn.elnonia.app.pay.PayManager
import cn.elnonia.app.pay.PayStatue
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.service.vo.CloudGood
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.GlideUtils
import com.galtator.utils.ex.secondToDays
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import java.math.BigDecimal

class H2mActivity : BaseCompatActivity<ActivityH2mBinding>() {

    private val TAG = "H2mActivity"

    private val mRenewViewModel by viewModels<RenewViewModel>()
    internal val viewModel by viewModels<H2mViewModel>()
    private val goodTimeAdapter2: GoodTimeAdapter2 by lazy { GoodTimeAdapter2() }
    private val payTypeAdapter: PayTypeAdapter by lazy { PayTypeAdapter() }

    /**
     * Created lazily with this activity. The same instance is handed to WxMessageReceiver, so
     * WeChat finish events update the payStatue observed below.
     */
    internal val mPayManager: PayManager by lazy { PayManager(this) }
    /**
     * Main-thread subscriber that listens only for the WX_PAY_FINISH action. It is built on first
     * access, either the register call in setUp or the unregister in onDestroy.
     */
    private val mSubscriber: Subscriber by lazy {
        GlobalEventBus.getInstance().getSubscriberMain(WxMessageReceiver(mPayManager))
            .addAction("WX_PAY_FINISH")
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityH2mBinding {
        return ActivityH2mBinding.inflate(layoutInflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.titleBar.iconBackIcon.click { finish() }
        mBinding.titleBar.titleText.text = getString(R.string.hourly_to_monthly)
        val cloudVM = intent.getParcelableExtra<CloudVM>("EXTRA_CLOUD_VM")
        val userInfo = UserManager.getUserInfo()
        // A device without a goodId, or no logged-in user, closes the screen before any adapter,
        // listener or subscriber is set up.
        if (cloudVM?.goodId == null || userInfo == null) {
            ToastUtils.showShort(getString(R.string.commons_device_cant_operate_by_error))
            finish()
            return
        }
        GlideUtils.load(mBinding.ivAndroidLogo, cloudVM.androidVersionAvatar)
        mBinding.tvDeviceName.text = "${cloudVM.padName} (${cloudVM.subCode ?: "--"})"
        // The adapter moves its selection, and the newly selected item is posted as currPackage,
        // which triggers the price recompute in observe.
        goodTimeAdapter2.setOnItemClickListener { adapter, view, position ->
            goodTimeAdapter2.updateSelectedPosition(position) { prevItem, currItem ->
                viewModel.currPackage.postValue(currItem)
            }
        }
        mBinding.rvGoods.adapter = goodTimeAdapter2
        mBinding.tvBeansTip.text = "共${userInfo.accountBalance}, 折扣${userInfo.beanDiscount}%"
        mBinding.tvBeansChoose.click(1000) {
            // The popup receives this activity's viewModel, so the deduction values it changes are
            // the ones observed here.
            XPopup.Builder(this).autoOpenSoftInput(false).asCustom(H2mPopup(this, viewModel)).show()
            KeyboardUtils.hideSoftInput(this)
        }
        // Single choice: every flag is cleared, the tapped item is marked, and the whole list is
        // redrawn. payWay reads this flag.
        payTypeAdapter.setOnItemClickListener { adapter, view, position ->
            val d = adapter.data[position] as PayTypeItemBean
            adapter.data.forEach { (it as PayTypeItemBean).isSelected = false }
            d.isSelected = true
            adapter.notifyDataSetChanged()
        }
        mBinding.payTypeList.adapter = payTypeAdapter
        // The pay list is built only after the WeChat check returns. Until then the list is empty,
        // payWay is null and pay taps are ignored.
        lifecycleScope.launch {
            setupPayTypes(VmosHelper.isWechatPayEnabled())
        }
        mSubscriber.register()
        mBinding.tvPayNow.click(2000) {
            if (payWay == null) return@click
            lifecycleScope.launch {
                try {
                    // A null or non-monthly currPackage makes this cast throw, which is caught
                    // below and shown as a toast.
                    val currPackage = viewModel.currPackage.value as GoodTimeWrap.Monthly
                    // orderPrice is the total times 100 at scale 0, for example 24.45 becomes
                    // 2445. It is null while totalAmount has not been posted. The deducted bean
                    // count is truncated to Int, with 0 when none is set.
                    val prepayInfoData = PrepayInfoData(
                        goodId = cloudVM.goodId,
                        goodNum = 1,
                        goodTimeId = currPackage.goodTime.id!!,
                        orderPrice = viewModel.totalAmount.value?.multiply(
                            BigDecimal.valueOf(100)
                        )?.setScale(0),
                        deductionCloudBean = viewModel.beanDeductCount.value?.toInt() ?: 0,
                        payType = payWay?.value,
                        equipmentId = cloudVM.equipmentId.toString(),
                    )
                    val payApi = mPayManager.getPay(payWay!!)
                    payApi.doPay(prepayInfoData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort(e.message)
                }
            }
        }
        observe()
        lifecycleScope.launch {
            // If no renewal good comes back, the screen closes. Otherwise renewLiveData delivers
            // Success, which fills the package list.
            if (mRenewViewModel.loadRenewData(cloudVM.goodId!!, cloudVM.configId)?.data as CloudGood? == null) {
                ToastUtils.showLong(R.string.no_renew_goods)
                finish()
            }
        }
    }

    /**
     * 根据配置生成支付方式列表，没有选中项时默认选中第一项
     */
    private fun setupPayTypes(isWechatPayEnabled: Boolean) {
        val payTypeList = mutableListOf<PayTypeItemBean>()
        val commonConfig = VmosHelper.getCommonConfig()

        // With Alipay enabled and defaultPay 2 and WeChat on, Alipay is unselected and WeChat
        // selected. With defaultPay 2 but WeChat off, Alipay stays selected.
        if (commonConfig?.aliPay == true) {
            // 除非配置默认微信支付且微信支付已开启，否则阿里支付默认选中
            val isSelected = commonConfig.defaultPay != 2 || !isWechatPayEnabled
            payTypeList.add(
                PayTypeItemBean(
                    R.mipmap.ali_pay,
                    getString(R.string.ali_pay),
                    isSelected
                )
            )
        }

        if (isWechatPayEnabled) {
            payTypeList.add(
                PayTypeItemBean(
                    R.mipmap.wechat_pay,
                    getString(R.string.wechat_pay),
                    commonConfig?.defaultPay == 2,
                )
            )
        }

        // Fallback when nothing is flagged, for example WeChat only with defaultPay not 2: the
        // first item is selected. An empty list leaves payWay null.
        if (payTypeList.isNotEmpty() && payTypeList.none { it.isSelected }) {
            payTypeList.firstOrNull()?.isSelected = true
        }

        payTypeAdapter.setNewInstance(payTypeList)

    }

    private fun observe() {
        mRenewViewModel.renewLiveData.observe(this) {
            // Failure is ignored, so the list keeps its previous contents.
            when (it) {
                is RenewState.Failure -> {
                }

                is RenewState.Success -> {
                    // Keeps monthly goods only. Days are derived from seconds, and the price goes
                    // through toCloudVMOSBigDecimal, with "==" when either is missing. An item
                    // whose conversion throws is logged and dropped instead of failing the whole
                    // list.
                    goodTimeAdapter2.setNewInstance(it.list.filter { it.goodTime.isMonthly }.mapNotNull {
                        try {
                            GoodTimeWrap.Monthly(
                                0,
                                "",
                                it.goodTime.goodTime?.secondToDays()?.toString() ?: "==",
                                it.goodTime.goodPrice?.let {
                                    BigDecimal.valueOf(it.toLong()).toCloudVMOSBigDecimal()
                                        ?.toString()
                                } ?: "=="
                            )
                                .apply {
                                    goodTime = it.goodTime
                                    recommendContent = it.goodTime.recommendContent
                                }
                        } catch (e: Exception) {
                            Log.e(TAG, ThrowableUtils.getFullStackTrace(e))
                            null
                        }
                    }.toMutableList())

                    // After the list is replaced, whichever item the adapter reports as selected
                    // is pushed so the amount fields follow it.
                    goodTimeAdapter2.selectedPositionData?.let {
                        viewModel.currPackage.postValue(it)
                    }

                }
            }

        }
        viewModel.currPackage.observe(this) {
            if (it !is GoodTimeWrap.Monthly) return@observe
            mBinding.tvAmount.text = StringUtils.getString(R.string.format_rmb, it.goodTime.getFormatPrice())
            // This is a direct set rather than a post, so the beanDeductAmount observer runs at
            // once, resets the label and recomputes. updatePayButtons therefore runs twice on each
            // package change.
            viewModel.beanDeductAmount.value = null
            viewModel.beanDeductCount.postValue(null)
            viewModel.totalAmount.postValue(null)
            mBinding.tvTotal.text = ""
            updatePayButtons()
        }
        viewModel.beanDeductAmount.observe(this) {
            // A null, zero or negative deduction shows the "choose" prompt and clears the bean
            // count.
            if (it == null || it <= BigDecimal.ZERO) {
                mBinding.tvBeansChoose.text = getString(R.string.go_choose)
                mBinding.tvBeansChoose.setTextColor(getColor(R.color.t2_color))
                viewModel.beanDeductCount.postValue(null)
            } else {
                // Rounding mode 2 is CEILING, so 3.141 is shown as 3.15.
                mBinding.tvBeansChoose.text = StringUtils.getString(R.string.format_rmb_2, it.setScale(2, 2))
                mBinding.tvBeansChoose.setTextColor(getColor(R.color.red_primary))
            }
            updatePayButtons()
        }

        mPayManager.payStatue.observe(this) {
            Log.d(TAG, "payState:${it}")
            when (it) {
                PayStatue.ALIPAY_YES,
                PayStatue.WEIXIN_YES -> {
                    ToastUtils.showLong(R.string.pay_success)
                    // After the success toast, a follow-up state is posted for any other observers
                    // of payStatue, then the screen closes.
                    mPayManager.payStatue.postValue(PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD)
                    finish()
                }

                is PayStatue.CREATE_CLOUD_POD_YES,
                PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD,
                PayStatue.PAY_HOURLY_YES,
                -> {
                    ToastUtils.showLong(R.string.pay_success)
                    // These states broadcast createCvmSuccess on the global bus before closing.
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    finish()
                }

                // A failed Alipay or WeChat payment calls unStock on the pay handler for the
                // currently selected method.
                PayStatue.ALIPAY_NO, PayStatue.WEIXIN_NO -> {
                    lifecycleScope.launch {
                        mPayManager.getPay(payWay!!).unStock()
                    }
                }

                else -> {}
            }

        }
    }

    /**
     * Maps the selected item's display name back to a PayType by comparing it with the localized
     * strings. No selection, or an unknown name, gives null.
     */
    val payWay: PayType?
        get() {
            val payTypeItemBean = payTypeAdapter.data.firstOrNull {
                it.isSelected
            }?.payTypeName
            return when (payTypeItemBean) {
                getString(R.string.ali_pay) -> {
                    PayType.ALIPAY
                }

                getString(R.string.wechat_pay) -> {
                    PayType.WEIXIN
                }

                else -> {
                    null
                }
            }
        }

    /**
     * Payable amount is the package price minus any bean deduction. readyPay enables the button
     * and, when an amount is given, shows it and posts it as totalAmount.
     */
    fun updatePayButtons() {
        fun readyPay(ready: Boolean, amount: BigDecimal?) {
            mBinding.tvPayNow.isEnabled = ready
            amount?.let {
                mBinding.tvTotal.text = StringUtils.getString(R.string.format_rmb, it)
                // A zero total, for example fully covered by beans, hides the pay-way section and
                // the total labels.
                mBinding.tvPayNowTitle.visibleOrGone(it > BigDecimal.ZERO)
                mBinding.tvPayNowTotal.visibleOrGone(it > BigDecimal.ZERO)
                mBinding.clPayWay.visibleOrGone(it > BigDecimal.ZERO)
                mBinding.tvPayNowTotal.text = StringUtils.getString(R.string.format_rmb, it)
                viewModel.totalAmount.postValue(it)
            }
        }
        // The cast throws if currPackage is not a monthly item.
        val clickedItem = viewModel.currPackage.value as GoodTimeWrap.Monthly
        val price = clickedItem.goodTime.getFormatPrice()
        if (price == null) {
            readyPay(false, null)
        } else {
            if (viewModel.beanDeductAmount.value != null) {
                // Price 30.00 with a 5.555 deduction gives 24.445, which ceiling-rounds to 24.45.
                // Price 10 with a deduction of 12 gives a negative total, so both deduction values
                // are cleared and readyPay is not called.
                val total = price.subtract(viewModel.beanDeductAmount.value).setScale(2, 2)
                if (total >= BigDecimal.ZERO) {
                    readyPay(true, total)
                } else {
                    ToastUtils.showShort("云豆抵扣已超出商品金额! 请重新选择")
                    // Posting null makes the deduction observer reset the label and call this
                    // method again with no deduction.
                    viewModel.beanDeductAmount.postValue(null)
                    viewModel.beanDeductCount.postValue(null)
                }
            } else {
                readyPay(true, price)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscriber registered in setUp.
        mSubscriber.unregister()
    }

    companion object {
        @JvmStatic
        fun startSelf(context: Context, cloudVM: CloudVM) {
            // Passes the device as a Parcelable under the same key that setUp reads.
            val intent = Intent(context, H2mActivity::class.java)
            intent.putExtra("EXTRA_CLOUD_VM", cloudVM as Parcelable)
            context.startActivity(intent)
        }
    }

}
