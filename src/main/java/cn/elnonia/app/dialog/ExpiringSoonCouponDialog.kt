/*
 * Shows a centered popup built from the expiring-soon coupon layout, which closes when its image
 * view is tapped.
 */
package cn.elnonia.app.dialog

import android.content.Context

import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogExpiringSoonCouponBinding

import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView

/**
 *《优惠券即将过期》
 */
class ExpiringSoonCouponDialog(context: Context, private val couponCount: Int) : CenterPopupView(context) {
    private var binding: DialogExpiringSoonCouponBinding? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_expiring_soon_coupon
    }

    override fun onCreate() {
        super.onCreate()
        // Binds to the popup's content view and keeps the binding in the field; the tap on ivView
        // is the only way this code dismisses the popup.
        binding = DialogExpiringSoonCouponBinding.bind(popupImplView).also {
            it.ivView.click {
                dismiss()
            }
        }
    }
}
