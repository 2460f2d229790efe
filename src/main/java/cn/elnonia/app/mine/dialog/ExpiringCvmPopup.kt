/*
 * Builds the popup's text once, on creation. It keeps only the monthly devices whose expiry
 * timestamp lies between now and 24 hours ahead. The title shows their count, and the body lists
 * one device per line. The renew button closes the popup before calling back.
 */
package cn.elnonia.app.mine.dialog

import android.content.Context
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupExpiringCvmBinding
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isPayMonthly
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.AttachPopupView

/**
 * Attached under the Mine page's device count: lists the monthly devices whose term ends within a
 * day, with a button to the renewal screen.
 */
class ExpiringCvmPopup(
    context: Context,
    private val cvmList: List<CloudVM>,
    private val onRenew: () -> Unit
) : AttachPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_expiring_cvm

    override fun onCreate() {
        super.onCreate()
        val binding = PopupExpiringCvmBinding.bind(popupImplView)
        val now = System.currentTimeMillis()
        val expiring = cvmList.filter {
            // Already-expired devices give a negative difference and are left out; e.g. 2 hours
            // left is 7,200,000 ms, inside the window.
            it.isPayMonthly() && it.signExpirationTimeTamp - now in 0..EXPIRING_WINDOW_MS
        }
        binding.tvTitle.text = "即将到期设备（${expiring.size}）"
        binding.tvContent.text = if (expiring.isEmpty()) {
            "暂无即将到期的设备"
        } else {
            // The name falls back to the code, then to empty; a missing expiry time prints empty.
            expiring.joinToString("\n") { "${it.padName ?: it.padCode.orEmpty()}  ${it.signExpirationTime.orEmpty()}" }
        }
        binding.tvRenew.click {
            dismiss()
            onRenew()
        }
    }

    companion object {
        /**
         * 24 hours in milliseconds; the final L makes the product a Long.
         */
        private const val EXPIRING_WINDOW_MS = 24 * 3600 * 1000L
    }
}
