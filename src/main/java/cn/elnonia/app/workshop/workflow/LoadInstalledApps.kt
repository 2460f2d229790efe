/*
 * Asks the ApiService for the installed apps on one pad by wrapping its code in a one-element
 * request list, and returns the raw response.
 */
package cn.elnonia.app.workshop.workflow

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.GetAppsReq
import cn.elnonia.app.service.vo.GetAppsResponse

suspend fun loadInstalledApps(service: ApiService, padCode: String): BaseResponseV2<List<GetAppsResponse>> {
    val req = GetAppsReq(listOf(padCode))
    val result = service.getListInstalledApp(req)

    return result
}
