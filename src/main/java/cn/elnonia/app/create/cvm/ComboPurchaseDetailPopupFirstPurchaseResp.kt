package cn.elnonia.app.create.cvm

import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.service.ApiService

/**
 * 首次购买限制信息
 */
internal suspend fun ApiService.fetchFirstPurchaseResp() =
    getSystemConfig(SystemConfigEnum.first_purchase_limits::class.java.simpleName)
