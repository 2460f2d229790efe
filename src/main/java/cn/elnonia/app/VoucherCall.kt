package cn.elnonia.app

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2

/**
 * 忽略 service，直接执行传入的请求，供 [voucherPopupRequest] 使用。
 */
suspend fun ApiService.callVoucher(call: suspend () -> BaseResponseV2<*>): BaseResponseV2<*> = call()
