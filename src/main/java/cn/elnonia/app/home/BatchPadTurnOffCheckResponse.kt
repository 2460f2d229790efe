/*
 * Passes a batch turn-off check request straight to batchPadTurnOffCheck and returns its wrapped
 * response unchanged.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.BatchPadTurnOffCheckResponse

internal suspend fun ApiService.batchPadTurnOffCheckResponse(
    request: BaseCVMOperRequest
): BaseResponseV2<BatchPadTurnOffCheckResponse> {
    return batchPadTurnOffCheck(request)
}
