package cn.elnonia.app.activity

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.OperateGroupRequest

/**
 * No error handling or loading state here; the call result is returned as is.
 */
internal suspend fun moveCvmsApiCall(request: OperateGroupRequest) =
    ServiceManager.retrofit.operateUserPadGroup(request)

/** The call block for vmosHttpRequest's apiServer, moving the devices in this request. */
internal fun OperateGroupRequest.moveCvmsApiServer(): suspend () -> BaseResponse = { moveCvmsApiCall(this) }
