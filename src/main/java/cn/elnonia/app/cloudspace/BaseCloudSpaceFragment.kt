package cn.elnonia.app.cloudspace

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.StorageResponse
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatFragment
import com.galtator.user.UserManager

/**
 * A page of [CloudSpaceExpandDialog]: the storage comes from the dialog, and a purchase is paid
 * from the user's bean balance.
 */
abstract class BaseCloudSpaceFragment<VB : ViewBinding> : BaseCompatFragment<VB>() {

    /** The storage being expanded or renewed, held by the host dialog. */
    val storage: StorageResponse?
        get() = (parentFragment as? OnCloudSpace)?.storage

    fun vmosDismiss() {
        (parentFragment as? OnCloudSpace)?.vmosDismiss()
    }

    /** Whether the bean balance covers [total]. */
    protected fun isBalanceEnough(total: Long): Boolean {
        val balance = UserManager.getUserInfo()?.accountBalance ?: 0L
        return balance.toDouble() >= total
    }

    /**
     * Shows the insufficient-balance hint when [total] is more than the balance; the pay button
     * then leads to the recharge screen.
     */
    protected fun updatePayPlantUI(tvInsufficientBalance: TextView, btnPay: TextView, total: Long) {
        val enough = isBalanceEnough(total)
        tvInsufficientBalance.visibility = if (enough) View.GONE else View.VISIBLE
        btnPay.setText(if (enough) R.string.go_purchase else R.string.go_recharge)
    }

    /** After a paid purchase: storage and balance changed, so the user info is fetched again. */
    protected fun success() {
        GlobalEventBus.getInstance().publisher.post(EventMessage("CLOUD_SPACE_EXPAND_SUCCESS"))
        UserManager.getUserAction()?.updateUserInfo()
        vmosDismiss()
    }
}
