/*
 * Shows the user's bean balance and two lists of purchasable goods, bean top-up packs and
 * cloud-phone time packs, with pull-to-refresh and a charge popup. setUp wires the views and
 * starts two view-model fetches, then collects each result flow into its own adapter.
 * Pull-to-refresh ends only after two separate completions have bumped a shared atomic counter.
 * Payment results come back two ways: as IPayCallback calls and as a "WX_PAY_FINISH" event-bus
 * message. Both paths close the charge popup, reload the balance and refetch the bean goods.
 */
package cn.elnonia.app.mine

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.add.AddCloudPhoneFragment
import cn.elnonia.app.databinding.ActivityMyBeansBinding
import cn.elnonia.app.databinding.ItemFooterExpandViewBinding
import cn.elnonia.app.helper.PrivacyViewHelper
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.adapter.BeanCVMListAdapter
import cn.elnonia.app.mine.adapter.BeansListAdapter
import cn.elnonia.app.mine.dialog.MyBeanChargePopup
import cn.elnonia.app.pay.IPayCallback
import cn.elnonia.app.service.vo.BeanGoodListResponse
import cn.elnonia.app.service.vo.CloudGood
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.GridSpaceItemDecoration
import com.britenia.baseview.MessageAlertDialog
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.stateIn

class MyBeansActivity : BaseCompatActivity<ActivityMyBeansBinding>(), IEventMessageReceiver, IPayCallback {
    private val viewModel by viewModels<MyBeansViewModel>()
    /**
     * Subscribes while the activity is being constructed, so the listener is live before setUp
     * runs. Messages arrive on the main thread through onEventMessageReceive, and onDestroy
     * unregisters the listener.
     */
    private val mSub = GlobalEventBus.getInstance().getSubscriberMain(this).addAction("WX_PAY_FINISH").register()

    private val beansListAdapter = BeansListAdapter(R.layout.layout_topup_beans_item)
    private val cvmListAdapter = BeanCVMListAdapter(R.layout.item_my_bean_cvm_buy)

    /**
     * Counts refresh completions. A pull resets it to 0. The user-info callback and the bean-list
     * emission each add 1, so the spinner stops when the count reaches REFRESH_TIMES (2),
     * whichever finishes first.
     */
    private val mRefreshCASInt = AtomicInteger(0)

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityMyBeansBinding {
        return ActivityMyBeansBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: initializing MyBeansActivity, balance=${UserManager.getUserInfo()?.accountBalance}")
        // Asks for fresh user info with no callback, so the next line shows the balance already
        // cached; onResume and the refresh callbacks update it later.
        UserManager.getUserAction()?.updateUserInfo()
        mBinding.beansCount.text = UserManager.getUserInfo()?.accountBalance.toString()
        mBinding.myBeansTitle.titleText.text = getString(R.string.my_v_beans)
        mBinding.myBeansTitle.rightText.text = getString(R.string.beans_history)
        mBinding.myBeansTitle.rightText.setOnClickListener {
            Reporter.fire(REvent.ON_CLICK_BEANS_HISTORY())
            MyBeansHistoryActivity.startMyBeansHistoryActivity(this)
        }
        mBinding.myBeansTitle.iconBackIcon.setOnClickListener {
            showRetainDialog()
        }
        mBinding.srlMyVbean.setOnRefreshListener {
            // Trace of one pull: reset to 0, user info returns (1), bean goods emit (2),
            // finishRefresh runs and the counter resets. The cloud time goods are refetched too,
            // but they never count.
            mRefreshCASInt.set(0)
            viewModel.fetchBeanGoodList()
            viewModel.fetchVolcanoTimeGoods()
            UserManager.getUserAction()?.updateUserInfo {
                mBinding.beansCount.text = it?.accountBalance.toString()
                val curValue = mRefreshCASInt.incrementAndGet()
                if (curValue == REFRESH_TIMES) {
                    mBinding.srlMyVbean.finishRefresh()
                    mRefreshCASInt.set(0)
                }
            }
        }
        mBinding.beansList.addItemDecoration(GridSpaceItemDecoration(2, ConvertUtils.dp2px(8f), ConvertUtils.dp2px(8f)))
        beansListAdapter.itemListener = { holder, item ->
            holder.binding.tvRecharge.click {
                Reporter.fire(REvent.ON_CLICK_BEANS_GOOD_CHOOSE(item.goodName))
                val sellNumber = item.sellNumber
                // A null sellNumber means the good is always available. Only a known count of 0 or
                // less is treated as sold out.
                if (sellNumber != null && sellNumber <= 0) {
                    ToastUtils.showLong(getString(R.string.sale_out_des))
                    return@click
                }
                // A custom-charge item opens the popup with no preset good, the same as the header
                // tap below.
                if (item.isCustomCharge) {
                    showChargeDialog(null)
                } else {
                    showChargeDialog(item)
                }
            }
        }
        mBinding.beansList.adapter = beansListAdapter
        cvmListAdapter.itemListener = { holder, item ->
            holder.binding.tvBuy.click {
                // This guard is what keeps the later goodsId!! from throwing.
                if (item.goodsId == null) {
                    ToastUtils.showShort(getString(R.string.good_config_error))
                    return@click
                }
                val intent = Intent()
                // Packs the target fragment class and an action string into the intent.
                // MainActivity receives it along with the value 2. The CloudGood carries only
                // configId, goodsId, cloudGoodsTimeId and chargeType, and every other field is
                // null or empty.
                intent.component = ComponentName(
                    ActivityUtils.getTopActivity(),
                    AddCloudPhoneFragment::class.java
                )
                intent.action = "AddCloudPhoneFragment#AddCloudPhoneFragmentDialog"
                intent.putExtra(
                    "CloudGood", CloudGood(
                        null, null, item.configId, null, null, null, null, null, null, item.goodsId!!,
                        null, null, item.cloudGoodsTimeId, null, null, null, emptyList(), null, null, null,
                        item.chargeType, null, null
                    )
                )
                MainActivity.startMainActivityActivity(this, 2, intent)
            }
        }
        mBinding.cvmList.adapter = cvmListAdapter
        PrivacyViewHelper.initPrivacyView(this, mBinding.buyProtocol)
        // The loading indicator shown here is dismissed by the first bean-list emission or by a
        // payment result.
        showCommonLoading()
        viewModel.fetchBeanGoodList()
        viewModel.fetchVolcanoTimeGoods()
        lifecycleScope.launchWhenCreated {
            // Each emission replaces the adapter contents and resets the custom-charge header.
            // Collected without stateIn, whose equality check would drop a reload that returns the
            // same goods, so every load counts below.
            viewModel.beanGoodList.collect { result ->
                dismissLoading()
                // Counts as one of the REFRESH_TIMES completions. The first load also increments
                // it, but each pull resets the counter to 0 before fetching.
                val curValue = mRefreshCASInt.incrementAndGet()
                if (curValue == REFRESH_TIMES) {
                    mBinding.srlMyVbean.finishRefresh()
                    mRefreshCASInt.set(0)
                }
                result.onSuccess {
                    // Custom-charge goods never enter the grid. If any exist, they are reached
                    // only through the header, whose click listener is set again on every
                    // emission.
                    val customItem = it.firstOrNull { item -> item.isCustomCharge }
                    mBinding.tvCustomChargeHeader.visibleOrGone(customItem != null)
                    mBinding.tvCustomChargeHeader.click {
                        showChargeDialog(null)
                    }
                    var list = it.filterNot { item -> item.isCustomCharge }.sortedBy { it.reorder }
                    // With ITEM_COUNT = 2 the grid starts with at most 4 items. For example, 7
                    // regular goods sorted by reorder show the first 4 plus an expand footer that
                    // holds all 7; 4 or fewer add no footer.
                    if (list.size > ITEM_COUNT * 2) {
                        addFooterExpandView(list)
                    }
                    list = list.take(ITEM_COUNT * 2)
                    beansListAdapter.setNewInstance(list.toMutableList())
                }
                result.onFailure {
                    ToastUtils.showShort(it.message)
                }
            }
        }
        lifecycleScope.launchWhenCreated {
            // stateIn here waits for the first result and then passes on only changed values, so a
            // reload that returns an equal result does not reset the adapter.
            viewModel.volcanoTimeGoods.stateIn(lifecycleScope).collect { result ->
                result.onSuccess {
                    val modifiedList = it.toMutableList()
                    // Marks the odd positions as selected: with four items, indexes 1 and 3 are
                    // true and 0 and 2 are false.
                    modifiedList.forEachIndexed { index, item ->
                        item.selected = index % 2 == 1
                    }
                    cvmListAdapter.setNewInstance(modifiedList)
                }
                result.onFailure {
                    ToastUtils.showShort(it.message)
                }
            }
        }
    }

    /**
     * Expanding works only one way: the click swaps in the full sorted list and removes the footer
     * itself. The shortened grid comes back only when the next bean-list emission arrives.
     */
    private fun addFooterExpandView(beanList: List<BeanGoodListResponse.DataBean>) {
        val footerView = ItemFooterExpandViewBinding.inflate(LayoutInflater.from(this)).apply {
            root.click {
                //将ivExpand旋转180度
                ivExpand.animate().rotation(180f).start()
                beansListAdapter.setList(beanList)
                beansListAdapter.removeAllFooterView()
            }
        }
        beansListAdapter.setFooterView(footerView.root)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the balance whenever the screen comes back into view, for example after a
        // payment flow has left it.
        UserManager.getUserAction()?.updateUserInfo {
            mBinding.beansCount.text = it?.accountBalance.toString()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back presses go through the retention check instead of closing at once.
        showRetainDialog()
    }

    private fun showRetainDialog() {
        // Without a retention config, or with an empty title or text, the normal back handling
        // runs. Calling super from here skips the override above, so it cannot recurse.
        if (VmosHelper.getCommonConfig()?.retentionPopup == null) {
            super.onBackPressed()
            return
        }
        val popupText = VmosHelper.getCommonConfig()?.retentionPopup?.popupText
        val popupTitle = VmosHelper.getCommonConfig()?.retentionPopup?.popupTitle
        if (popupText.isNullOrEmpty() || popupTitle.isNullOrEmpty()) {
            super.onBackPressed()
            return
        }
        val dialog = MessageAlertDialog(this)
        dialog.setMessage(popupText).setDialogTitle(popupTitle)
            .setCancelClickListener(R.string.ruthless_cancel) { dialog1, _ -> dialog1.dismissDialog().also { finish() } }
            .setConfirmClickListener(R.string.think_alot) { dialog1, _ -> dialog1.dismissDialog() }
            .setDialogCancelable(false)
        dialog.showDialog()
    }

    /**
     * Holds at most one popup. Each call dismisses the previous one before making a new one, and
     * the activity is passed in as its IPayCallback.
     */
    private var chargeDialog: MyBeanChargePopup? = null
    private fun showChargeDialog(good: BeanGoodListResponse.DataBean?) {
        // Reports the chosen good's id, which is null for a custom charge.
        Reporter.fire(REvent.ON_CLICK_MINE_BEANS_CUSTOM_CHARGE(good?.goodId))
        chargeDialog?.dismiss()
        chargeDialog = MyBeanChargePopup(this, good, this)
        chargeDialog?.let {
            XPopup.Builder(this).autoFocusEditText(false)
                .asCustom(it)
                .show()
        }
    }

    private fun closeChargeDialog() {
        chargeDialog?.dismiss()
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        eventMessage?.let {
            if (it.getAction() == "WX_PAY_FINISH") {
                dismissLoading()
                closeChargeDialog()
                // A missing code falls back to -1, which equals WX_PAY_FAILED, so the message text
                // is shown. Any other unknown code only closes the loading indicator and the
                // popup.
                val wxPayCode = eventMessage.getIntExtra("WX_PAY_CODE_KEY", -1)
                val payMessage = eventMessage.getStringExtra("WX_PAY_MESSAGE_KEY")
                when (wxPayCode) {
                    WX_PAY_USER_CANCEL -> {
                        ToastUtils.showShort(getString(R.string.user_cancel_pay))
                    }
                    WX_PAY_FAILED -> {
                        ToastUtils.showShort(payMessage)
                    }
                    WX_PAY_SUCCESS -> {
                        // The success toast waits until the user info has been reloaded, so it
                        // appears together with the new balance.
                        UserManager.getUserAction()?.updateUserInfo {
                            mBinding.beansCount.text = it?.accountBalance.toString()
                            ToastUtils.showLong(R.string.top_up_success)
                        }
                        // This refetch also increments the refresh counter. A later pull still
                        // starts from 0 because the refresh listener resets the counter first.
                        viewModel.fetchBeanGoodList()
                    }
                }
            }
        }
    }

    /**
     * This is the callback path for payments that do not report through the event bus. It does the
     * same success work as WX_PAY_SUCCESS.
     */
    override fun onPaySuccess() {
        UserManager.getUserAction()?.updateUserInfo {
            mBinding.beansCount.text = it?.accountBalance.toString()
            ToastUtils.showLong(R.string.top_up_success)
        }
        viewModel.fetchBeanGoodList()
        dismissLoading()
        closeChargeDialog()
    }

    /**
     * On failure the balance and goods are left as they are. The callback shows the message and
     * closes the popup.
     */
    override fun onPayFailed(msg: String?) {
        ToastUtils.showShort(msg)
        dismissLoading()
        closeChargeDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in the mSub field.
        mSub.unregister()

    }

    companion object {
        private const val TAG = "MyBeansActivity"
        fun startMyBeansActivity(context: Context) {
            Log.d(TAG, "startMyBeansActivity")
            val intent = Intent(context, MyBeansActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * 充值item数量
         */
        const val ITEM_COUNT = 2

        /**
         * 刷新次数
         */
        const val REFRESH_TIMES = 2

       /**
        * Result codes read from "WX_PAY_CODE_KEY" in the "WX_PAY_FINISH" message.
        */
       const val WX_PAY_SUCCESS = 0 //成功
       const val WX_PAY_FAILED = -1 //失败
       const val WX_PAY_USER_CANCEL = -2 //取消
    }
}
