/*
 * Requests the image version list for the shown cloud VM by its padCode, with the fixed filter
 * argument "only_sku".
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.ImageVersionListResp
import com.galtator.bean.cvm.CloudVM

internal suspend fun ApiService.imageVersionListResponse(
    curShowCVM: CloudVM
): BaseResponseV2<ImageVersionListResp> {
    return imageVersionList(curShowCVM.padCode, "only_sku")
}
