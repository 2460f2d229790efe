/*
 * Reads the first-purchase limit from a system config request and applies it to the quantity
 * editor and the max-count tip text, resetting the count to 1.
 */
package cn.elnonia.app.create.cvm.fragment

import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.widget.NumberEditView

//刷新购买数量的提示TextView为最新
suspend fun InlinePurchaseHelper.refreshMaxBuyCountText(numberEditor: NumberEditView?) {
    val resp = httpCall2 {
        getSystemConfig(SystemConfigEnum.first_purchase_limits::class.java.simpleName)
    }
    val firstPurchaseLimitStr = resp.data?.configValue
    // A missing or non-numeric config value falls back to 1, so "3" caps the editor at 3 while
    // "abc" caps it at 1.
    val firstPurchaseLimits = firstPurchaseLimitStr?.toIntOrNull() ?: 1
    val leastBuyCount = 1
    numberEditor?.setNumber(leastBuyCount)
    numberEditor?.setMaxNumber(firstPurchaseLimits)
    rootView.findViewById<TextView>(R.id.inline_tv_max_count)?.text =
        activity.getString(R.string.max_create_vm_tips, firstPurchaseLimits)
}
