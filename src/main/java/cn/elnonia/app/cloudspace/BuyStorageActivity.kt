/*
 * Shows a grid of cloud storage goods from the server and lets the user buy one with their account
 * balance. setUp wires the title bar, the list adapter and pull-to-refresh, then calls
 * fetchGoodsData, which fills the adapter and stores the server's ts. Tapping an item's buy button
 * leads to showBuyPopup, which opens either a low-balance recharge dialog or a purchase popup
 * whose button calls doBuy. A successful purchase refreshes user info, posts a
 * CLOUD_SPACE_EXPAND_SUCCESS event and closes the screen.
 */
package cn.elnonia.app.cloudspace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityBuyStorageBinding
import cn.elnonia.app.databinding.DialogBuyCloudStorageBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.AddUserStorageRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.StorageGoodsResponse
import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.galtator.user.UserManager
import com.galtator.utils.text.TextUtil
import com.britenia.ability.base.SafeClickListener
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.BaseConfirmAlertDialog
import com.britenia.baseview.BasePromptDialog
import com.britenia.baseview.GridSpaceItemDecoration
import com.britenia.baseview.MessageAlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BuyStorageActivity : BaseCompatActivity<ActivityBuyStorageBinding>() {

    /**
     * Assigned in setUp before the list gets its adapter; both the item click wiring and
     * fetchGoodsData use it.
     */
    lateinit var beansListAdapter: StorageListAdapter
    /**
     * Value from the last successful goods fetch, handed to each CloudSpaceBuyPopup; it stays 0
     * until a fetch succeeds.
     */
    var ts: Long = 0
    companion object {
        const val FROM_BACKUP_EXPANSION = "FROM_BACKUP_EXPANSION"
        /**
         * Column count of the goods grid, also given to GridSpaceItemDecoration so its spacing
         * matches.
         */
        const val ITEM_COUNT = 2

        /**
         * fromBackupExpansion defaults to false and is written into the intent under the
         * FROM_BACKUP_EXPANSION key.
         */
        fun startBuyStorageActivity(context: Context, fromBackupExpansion: Boolean = false) {
                val intent = Intent(context, BuyStorageActivity::class.java)
                intent.putExtra(FROM_BACKUP_EXPANSION, fromBackupExpansion)
                context.startActivity(intent)
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityBuyStorageBinding {
        return ActivityBuyStorageBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.buyStorageTitle.titleText.text = getString(R.string.buy_storage)
        mBinding.buyStorageTitle.rightText.text = getString(R.string.buy_storage_des)
        mBinding.buyStorageTitle.rightText.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                WebViewActivity.startWebViewActivity(this@BuyStorageActivity, getString(R.string.buy_storage_des), "https://h.cloudphone.example/agreement/cloud_space_instructions.html")
            }
        })

        mBinding.buyStorageTitle.iconBackIcon.setOnClickListener {
            finish()
        }

        beansListAdapter = StorageListAdapter()
        mBinding.storageList.addItemDecoration(
            GridSpaceItemDecoration(
                ITEM_COUNT,
                ConvertUtils.dp2px(8f),
                ConvertUtils.dp2px(8f),
            )
        )
        // The listener receives each holder with its item, so every buy button gets a click
        // handler bound to that row's item; the click is reported before the popup opens.
        beansListAdapter.itemListener = { holder, item ->
            val tvBuy: TextView = holder.binding.tvBuy
            tvBuy.click {
                Reporter.fire(REvent.ON_CLICK_SPACE_GOOD_CHOOSE(item.storageName))
                showBuyPopup(item)
            }
        }
        mBinding.storageList.adapter = beansListAdapter

        // Pull-to-refresh fetches without the loading overlay; fetchGoodsData ends the refresh on
        // both success and error.
        mBinding.srlBuyStorage.setOnRefreshListener {
            fetchGoodsData(false)
        }

        // The first load shows the common loading overlay.
        fetchGoodsData()
    }

    private fun showBuyPopup(bean: StorageGoodsResponse.DataBean) {
        // The price goes through its string form to a double so it can be compared with the
        // balance. The balance falls back to 0 when user info or the balance is missing, so any
        // positive price then takes the low-balance branch. Example: balance 50, parValue 80 gives
        // -30, so the recharge dialog opens; balance 100 opens the buy popup.
        val parValue = TextUtil.toDouble(bean.parValue.toString())
        val balance = UserManager.getUserInfo()?.accountBalance?:0
        // 余额不足时提示去充值
        if (balance - parValue < 0) {
            Reporter.fire(REvent.ON_CLICK_SPACE_GOOD_BUY_LOW_BALANCE(bean.storageName))
            val dialog: BaseConfirmAlertDialog = MessageAlertDialog(this)
                .setMessage(getString(R.string.v_bean_insufficient_balance_notice))
                .setDialogTitle(getString(R.string.insufficient_balance))
                .setConfirmClickListener(R.string.go_recharge) { v, d ->
                    v.dismissDialog()
                    // 跳转充值页面
                    Reporter.fire(REvent.ON_CLICK_SPACE_GOOD_BUY_BALANCE_CHARGE())
                    MyBeansActivity.startMyBeansActivity(this)
                }
            // Reports the cancel event whenever this dialog is dismissed.
            dialog.setOnDismissListener {
                Reporter.fire(REvent.ON_CLICK_SPACE_GOOD_BUY_BALANCE_CANCEL())
            }
            dialog.showDialog()
        } else {
            val buyPopup = CloudSpaceBuyPopup(
                this,
                bean,
                ts
            )
            // The button is disabled before the request so further taps cannot start a second
            // purchase; only doBuy's error handler turns it back on, because success dismisses the
            // popup.
            buyPopup.itemListener = { pop, viewBinding, item ->
                viewBinding.btnRecharge.click {
                    viewBinding.btnRecharge.isEnabled = false
                    showCommonLoading()
                    Reporter.fire(REvent.ON_CLICK_SPACE_GOOD_BUY(item.storageName))
                    doBuy(bean, viewBinding, pop)
                }
            }
            XPopup.Builder(this)
                .asCustom(buyPopup)
                .show()
        }
    }

    private fun doBuy(
        bean: StorageGoodsResponse.DataBean,
        binding: DialogBuyCloudStorageBinding,
        pop: CloudSpaceBuyPopup
    ) {
        // The request's result is null after a failure, once the error handler has run; the elvis
        // return then stops the coroutine, so the success steps below only run with a response.
        lifecycleScope.launch(Dispatchers.Main) {
            val response: BaseResponse = vmosHttpRequest {
                setApiServer {
                    val request = AddUserStorageRequest()
                    request.storageId = bean.storageId
                    return@setApiServer ServiceManager.retrofit.addUserStorage(request)
                }
                // Restores the button and hides the loading overlay, then shows the message in a
                // prompt dialog while the popup stays open for a retry.
                setErrorHandler {
                    binding.btnRecharge.isEnabled = true
                    dismissLoading()
                    BasePromptDialog(this@BuyStorageActivity)
                        .showError(it.message)
                        .showDialog()
                }
            } ?: return@launch

            dismissLoading()
            pop.dismiss()
            Reporter.fire(REvent.ON_CLICK_SPACE_GOOD_BUY_SUCCESS(bean.storageName))
            ToastUtils.showLong(getString(R.string.buy_success))
            // The user info is refreshed so the balance reflects the purchase, and the event tells
            // listeners elsewhere that storage grew, before this screen finishes.
            UserManager.getUserAction()?.updateUserInfo()
            GlobalEventBus.getInstance().publisher.post(EventMessage("CLOUD_SPACE_EXPAND_SUCCESS"))
            finish()
        }
    }

    /**
     * showLoading is true for the first load and false for pull-to-refresh.
     */
    private fun fetchGoodsData(showLoading: Boolean = true) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (showLoading) {
                showCommonLoading()
            }
            val response: StorageGoodsResponse = vmosHttpRequest {
                setApiServer {
                    return@setApiServer ServiceManager.retrofit.getStorageGoods()
                }
                setErrorHandler {
                    dismissLoading()
                    mBinding.srlBuyStorage.finishRefresh()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@launch
            dismissLoading()
            mBinding.srlBuyStorage.finishRefresh()
            // ts is saved before the list is updated, so any popup opened from the new items gets
            // the matching value.
            ts = response.ts
            // Replaces the whole list with the fetched goods rather than appending.
            beansListAdapter.setNewInstance(response.data)
        }

    }
}
