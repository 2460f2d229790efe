/*
 * Fetches the CVM status config list. VmosHelperCvmStatusConfigTask passes this invoke to
 * httpCall2 and caches the list it gets back.
 */
package cn.elnonia.app.helper

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CvmStatusConfig

internal class VmosHelperCvmStatusConfigRequest  {

    suspend operator fun invoke(service: ApiService): BaseResponseV2<List<CvmStatusConfig>> {
        return service.getCvmStatusList()
    }
}
