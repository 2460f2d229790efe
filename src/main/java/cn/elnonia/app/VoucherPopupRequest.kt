/*
 * Passes the voucher call into httpCall2, whose ApiService-scoped block forwards it through
 * callVoucher unchanged.
 */
package cn.elnonia.app

import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2

suspend fun voucherPopupRequest(call: suspend () -> BaseResponseV2<*>): BaseResponseV2<*> {
    return httpCall2(false) {
        callVoucher(call)
    }
}
