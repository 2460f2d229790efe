/*
 * Adds a non-null PrepayResponse, as data, to a BaseResponse subclass.
 */
package cn.elnonia.app.pay

import cn.elnonia.app.service.vo.BaseResponse

data class PrepayResponseWrapper (
    val data: PrepayResponse
) : BaseResponse()
