package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.PadInfo
import cn.elnonia.app.service.vo.PadTaskRequest2
import cn.elnonia.app.service.vo.PadTaskResponse

import com.galtator.bean.cvm.CloudVM

/**
 * Builds one screenshot request from each VM's pad code and supplier type, then sends it through
 * padScreenShots2.
 */
internal suspend fun ApiService.requestPadScreenShots(vms: List<CloudVM>): BaseResponseV2<PadTaskResponse> {
    val list = vms.map {
        // A VM with a null padCode throws here, before any request is sent.
        PadInfo(it.padCode!!, it.supplierType)
    }
    return padScreenShots2(PadTaskRequest2(list))
}
