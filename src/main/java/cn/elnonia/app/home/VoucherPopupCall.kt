/*
 * Runs the given suspending request through httpCall2 with false as its flag and returns
 * httpCall2's result.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2

class VoucherPopupCall {
    suspend fun show(block: suspend () -> BaseResponseV2<*>): BaseResponseV2<*> {
        return httpCall2(false) {
            block()
        }
    }
}
