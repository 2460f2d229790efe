package cn.elnonia.app.create.cvm

import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.service.ApiService

/**
 * 常用限制信息
 */
internal suspend fun ApiService.fetchCommonLimitResp() =
    getSystemConfig(SystemConfigEnum.buy_cloud_goods_times::class.java.simpleName)
