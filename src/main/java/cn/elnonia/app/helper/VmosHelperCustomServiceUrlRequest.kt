/*
 * A suspend invoke that returns the ApiService's custom-service-URL response to the caller
 * unchanged.
 */
package cn.elnonia.app.helper

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CommonUrlResp

internal class VmosHelperCustomServiceUrlRequest  {

    suspend operator fun invoke(service: ApiService): BaseResponseV2<CommonUrlResp> {
        return service.getCustomServiceUrl()
    }
}
