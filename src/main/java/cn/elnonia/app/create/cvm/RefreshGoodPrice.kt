/*
 * Reloads prices for the chosen option: coupons first when enabled, then the price itself.
 */
package cn.elnonia.app.create.cvm

import cn.elnonia.app.create.adapter.GoodTimeWrap

internal suspend fun CvmCreatePayPopup.refreshGoodPrice(goodTimeWrap: GoodTimeWrap) {
    if (enablePaymentCoupons) {
        fetchCoupon(goodTimeWrap)
    }
    fetchGoodPrice(goodTimeWrap)
}
