/*
 * Fetches coupons for the current good-time selection when payment coupons are enabled, then
 * fetches its price.
 */
package cn.elnonia.app.create.cvm.fragment

import cn.elnonia.app.create.adapter.GoodTimeWrap

// 刷新价格显示
suspend fun InlinePurchaseHelper.refreshCouponAndGoodPrice() {
    if (enablePaymentCoupons) {
        fetchCoupon(currCvmState.currGoodTimeWrap as GoodTimeWrap)
    }
    fetchGoodPrice(currCvmState.currGoodTimeWrap as GoodTimeWrap)
}
