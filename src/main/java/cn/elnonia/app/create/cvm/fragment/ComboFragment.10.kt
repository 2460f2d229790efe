package cn.elnonia.app.create.cvm.fragment

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.ComboPurchaseDetailPopup
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.preorder.PreorderListActivity
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.dialog.AgreementConfirmDialog
import cn.elnonia.app.helper.message.receiver.WxMessageReceiver
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.pay.PayStatue
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.service.vo.isPauseBuy
import cn.elnonia.app.service.vo.isSellOut
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.MessageAlertDialog
import java.util.ArrayList
import kotlinx.coroutines.launch

class ComboFragment : BaseCompatFragment<LayoutComboFragmentBinding>(), IEventMessageReceiver {

    companion object {
        private const val TAG = "ComboFragment"
    }

    private lateinit var mCurrState: CvmStateHolder

    private lateinit var mSub: Subscriber

    private var mPayType: PayType? = null

    var mCount: Int = 0

    
    private fun observeMonthlyPayStatue() {   

        mPayManager.payStatue.observe(this, Observer {

            Log.d(TAG, "observeMonthlyPayStatue: status=$it")

            when (it) {

                PayStatue.ALIPAY_YES, PayStatue.WEIXIN_YES -> {
                    // Reported only when IS_FROM_ACTIVITY is set; the result flag is "1" on
                    // success and "0" on failure.
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(GsonUtils.toJson(mPayManager.prepayInfoData), "1"))
                    }
                    ToastUtils.showLong(R.string.pay_success)

                    // Sold-out configs become a preorder instead of creating a cloud pod
                    if (mCurrState.getCurrConfig().isSellOut) {
                        // Order matters: the event goes out first, then the main screen opens, and
                        // the preorder list is started on top of it.
                        GlobalEventBus.getInstance().publisher.post(EventMessage("PREORDER_SUCCESS"))
                        goHome()
                        requireContext().startActivity(Intent(context, PreorderListActivity::class.java))
                    } else {
                        createCloudPod()
                    }
                }

                is PayStatue.CREATE_CLOUD_POD_YES -> {
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    
                    // Launched in lifecycleScope, so it is cancelled if the fragment is destroyed
                    // first.
                    lifecycleScope.launch {
                        onPayYesCreatePod(it)
                    }
                }

                // These statuses return home without calling createCloudPod from this fragment.
                PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD, PayStatue.PAY_HOURLY_YES -> {
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    goHome()
                }

                PayStatue.ALIPAY_NO, PayStatue.WEIXIN_NO -> {
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(GsonUtils.toJson(mPayManager.prepayInfoData), "0"))
                    }
                    lifecycleScope.launch {
                        onPayNoFollowUp()
                    }
                }

                else -> {}
            }

        })

    }
    

    
    private fun observeHourlyPayStatue() {
        // observe(this) and requireContext() in the dialog need an attached fragment, so the
        // observer is not registered when detached.
        if (!this.isAdded) {
            return
        }
        mViewModel.payHourlyL.observe(this, Observer {
            when {
                // A null value is ignored, and so is any code other than 1015 and 1017.
                it == null -> {
                    
                }

                it == 1015 -> {
                    MessageAlertDialog(requireContext())
                            .setMessage(R.string.home_cvm_boot_failure_by_vbean_not_enough)
                            .setDialogTitle(R.string.home_cvm_boot_failure)
                            .setCancelClickListener(R.string.commons_cancel, null)
                            .setConfirmClickListener(R.string.go_recharge, { messageDialog, _ ->
                                MyBeansActivity.startMyBeansActivity(requireContext())
                                messageDialog.dismissDialog()
                            })
                            .showDialog()
                }
                it == 1017 -> {
                    ToastUtils.showLong(R.string.commons_cvm_out_of_stock)
                }
            }
        })
    }
    

    
    fun goHome() {
        MainActivity.startMainActivityActivity(ActivityUtils.getTopActivity(), 0)
    }
    

    
    /**
     * Does nothing when the order id is null or empty, so no pod status is posted. Otherwise the
     * result is posted to payStatue and handled by the observer above; CREATE_CLOUD_POD_NO falls
     * to the empty else branch.
     */
    private fun createCloudPod() {
        val orderId = mPayManager.getOrderId()
        if (!orderId.isNullOrEmpty()) {
            lifecycleScope.launch {
                val isYes = mPayManager.getPay(mPayType).createCloudPod(orderId)
                mPayManager.payStatue.postValue(if (isYes) PayStatue.CREATE_CLOUD_POD_YES(orderId) else PayStatue.CREATE_CLOUD_POD_NO)
            }
        }
    }
    

    
    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        Log.d(TAG, "onEventMessageReceive eventMessage: $eventMessage")

        if (!this.isAdded || this.activity == null) {
            Log.w(TAG, "onEventMessageReceive: Fragment not attached, ignoring event. isAdded=${this.isAdded}")
            return
        }

        // A null message is dropped here. A new WxMessageReceiver is made for each event.
        WxMessageReceiver(mPayManager).onEventMessageReceive(eventMessage ?: return)
    }
    

    private fun showAgreementConfirmDialog() {
        XPopup.Builder(requireContext())
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .asCustom(AgreementConfirmDialog(requireContext(), {
                    // Confirming ticks the agreement box and goes straight on to payment.
                    mBinding.cbAgreement.isChecked = true  
                    startPaymentProcess()
                }))
                .show()
    }

    private fun shouldShowPurchaseDetailPopup(): Boolean {
        val goodTimeWrap = mCurrState.getCurrGoodTimeWrap()
        // True only for a monthly package that is not paused and whose config is not sold out.
        return goodTimeWrap is GoodTimeWrap.Monthly && !goodTimeWrap.goodTime.isPauseBuy && !mCurrState.getCurrConfig().isSellOut
    }

    
    private fun showPurchaseDetailPopup(
            selectedGoodName: String?,
            customGameName: String? = null,
            packageList: List<GoodTimeWrap> = ArrayList()
    ) {
        
        // Returns without showing anything when the fragment is detached.
        val activity = this.activity ?: return
        
        XPopup.Builder(activity)
                .autoFocusEditText(false)  
                .enableDrag(false)  
                .dismissOnTouchOutside(true)  
                .asCustom(ComboPurchaseDetailPopup(
                    activity,
                    selectedGoodName,
                    mCurrState,
                    mCount,
                    customGameName,
                    packageList
                ))
                .show()
    }

    private fun setGameAdapter() {

    }
    

    override fun onDestroy() {
        super.onDestroy()
        // mSub must have been assigned before destroy, or the lateinit access throws.
        mSub.unregister()
    }
}
