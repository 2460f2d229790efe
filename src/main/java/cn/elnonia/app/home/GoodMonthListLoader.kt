/*
 * Fetches the good month list from the given ApiService, passing true, and returns the response
 * unchanged.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CloudGood

class GoodMonthListLoader {
    suspend fun load(service: ApiService): BaseResponseV2<List<CloudGood>> {
        return service.getGoodMonthListNew(true)
    }
}
