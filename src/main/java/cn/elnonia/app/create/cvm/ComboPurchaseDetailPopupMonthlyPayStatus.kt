/*
 * Calls unStock on the payment handler for the popup's current payType.
 */
package cn.elnonia.app.create.cvm

internal suspend fun ComboPurchaseDetailPopup.unStockMonthlyPay() {
    payManager.getPay(payType).unStock()
}
