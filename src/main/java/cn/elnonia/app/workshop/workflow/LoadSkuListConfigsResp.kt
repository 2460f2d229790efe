package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CloudGoodListResp

/**
 * 通过 [ApiService.getCloudGoodListCustom] 获取商品列表
 */
suspend fun fetchCloudGoodListPublic(service: ApiService): BaseResponseV2<CloudGoodListResp> =
    service.getCloudGoodListCustom()
