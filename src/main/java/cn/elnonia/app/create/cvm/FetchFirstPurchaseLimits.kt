/*
 * Asks the API for the system config keyed by the simple class name of
 * SystemConfigEnum.first_purchase_limits and returns the response unchanged.
 */
package cn.elnonia.app.create.cvm

import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.GetSystemConfigResp

suspend fun fetchFirstPurchaseLimits(service: ApiService): BaseResponseV2<GetSystemConfigResp> =
    service.getSystemConfig(SystemConfigEnum.first_purchase_limits::class.java.simpleName)
