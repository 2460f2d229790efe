/*
 * Sends a task interruption request through the shared Retrofit service and returns its response
 * as is.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.BaseTaskOperRequest

suspend fun interruptTaskCall(baseTaskOperRequest: BaseTaskOperRequest): BaseResponse {
    return ServiceManager.retrofit.interruptTask(baseTaskOperRequest)
}
