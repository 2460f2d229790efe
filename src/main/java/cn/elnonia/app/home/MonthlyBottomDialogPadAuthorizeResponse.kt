/*
 * Exposes getPadAuthorizeList to the home package as an internal extension, passing the request
 * through and returning its response unchanged.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.PadAuthorizeInfo
import cn.elnonia.app.service.vo.PadAuthorizeListRequest

internal suspend fun ApiService.padAuthorizeListResponse(
    request: PadAuthorizeListRequest,
): BaseResponseV2<List<PadAuthorizeInfo>> {
    return getPadAuthorizeList(request)
}
