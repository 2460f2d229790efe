/*
 * Turns the common-config fetch into a suspend function object whose invoke takes the ApiService
 * and returns the response unchanged.
 */
package cn.elnonia.app.helper

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CommonConfig

internal class VmosHelperCommonConfigRequest  {

    suspend operator fun invoke(service: ApiService): BaseResponseV2<CommonConfig> {
        return service.getCommonConfig()
    }
}
