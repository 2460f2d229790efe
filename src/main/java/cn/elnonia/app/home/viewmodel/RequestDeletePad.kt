package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.DeletePadRequest

/**
 * Sends a pad deletion request through the shared Retrofit service and returns its raw response.
 */
internal suspend fun requestDeletePad(request: DeletePadRequest): BaseResponse {
    return ServiceManager.retrofit.deletePad(request)
}
