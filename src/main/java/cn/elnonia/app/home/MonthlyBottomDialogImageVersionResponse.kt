/*
 * Requests the image version list for the shown CloudVM's padCode, always passing the fixed filter
 * "only_sku" to imageVersionList.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.ImageVersionListResp
import com.galtator.bean.cvm.CloudVM

private suspend fun ApiService.imageVersionResponse(
    curShowCVM: CloudVM,
): BaseResponseV2<ImageVersionListResp> {
    return imageVersionList(curShowCVM.padCode, "only_sku")
}
